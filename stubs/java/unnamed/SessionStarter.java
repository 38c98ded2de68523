/*
 * Stand-in for the install-tracking SDK's session starter (unnamed.SessionStarter). It records nothing.
 */
package unnamed;

import android.content.Context;

public class SessionStarter {

	public SessionStarter(Context context, String applicationId) {
	}

	public void start() {
	}
}
