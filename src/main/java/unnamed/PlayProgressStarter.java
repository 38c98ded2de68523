/*
 * Calls startPlayProgressUpdater on the player activity, so that starting the progress updates can
 * be posted to run later.
 */
package unnamed;

import com.galririx.ui.activities.GalririxPlayerActivity;

public final class PlayProgressStarter implements Runnable
{
    final GalririxPlayerActivity activity;

    // Kicks off play progress updates.
    public PlayProgressStarter(GalririxPlayerActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.startPlayProgressUpdater();
    }
}
