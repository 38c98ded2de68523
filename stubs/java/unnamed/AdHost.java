/*
 * Stand-in for the legacy AdMob SDK's internal ad host (unnamed.AdHost); only passed through.
 */
package unnamed;

public interface AdHost {
}
