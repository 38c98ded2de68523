/*
 * Stand-in for the legacy AdMob SDK's internal ad state (unnamed.AdState).
 */
package unnamed;

public class AdState {

	public boolean destroyed;
}
