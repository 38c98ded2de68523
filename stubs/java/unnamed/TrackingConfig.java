/*
 * Stand-in for the install-tracking SDK's configuration (unnamed.TrackingConfig). It holds nothing.
 */
package unnamed;

import android.app.Application;

public class TrackingConfig {

	public TrackingConfig(Application application) {
	}
}
