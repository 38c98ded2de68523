/*
 * Calls updateButtonState on the player activity, so that refreshing the player's buttons can be
 * posted to run later.
 */
package unnamed;

import com.galririx.ui.activities.GalririxPlayerActivity;

public final class PlayerButtonStateUpdater implements Runnable
{
    final GalririxPlayerActivity activity;

    // Updates the player's button state.
    public PlayerButtonStateUpdater(GalririxPlayerActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.updateButtonState();
    }
}
