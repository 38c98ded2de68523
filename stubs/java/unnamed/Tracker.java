/*
 * Stand-in for the install-tracking SDK's tracker (unnamed.Tracker). It records nothing.
 */
package unnamed;

import android.app.Application;

public class Tracker {

	public Tracker(Application application, TrackingConfig config) {
	}
}
