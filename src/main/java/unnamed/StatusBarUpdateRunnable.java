/*
 * Runnable wrapper around QueueActivity.updateStatusBar, so the status bar refresh can be queued
 * as posted work.
 */
package unnamed;

import com.galririx.ui.activities.QueueActivity;

public final class StatusBarUpdateRunnable
    implements Runnable
{
    final QueueActivity activity;

    public StatusBarUpdateRunnable(QueueActivity queueactivity)
    {
        activity = queueactivity;
    }

    public final void run()
    {
        activity.updateStatusBar();
    }
}
