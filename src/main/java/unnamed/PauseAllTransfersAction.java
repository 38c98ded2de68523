/*
 * A Task whose execute tells the queue screen's adapter to pause every download. It reads
 * activity.mAdapter when execute runs, not at construction, so it uses whichever adapter the
 * screen holds at that moment.
 */
package unnamed;

import com.galririx.ui.activities.QueueActivity;

/**
 * Task that pauses every download; mAdapter must be a DownloadListAdapter or the cast throws.
 */
public final class PauseAllTransfersAction
    implements Task
{

    public final void execute()
    {
        ((DownloadListAdapter)activity.mAdapter).pauseAll();
    }

    private PauseAllTransfersAction(QueueActivity queueactivity)
    {
        activity = queueactivity;
    }

    public PauseAllTransfersAction(QueueActivity queueactivity, QueueAdapterRefreshRunnable queueadapterrefreshrunnable)
    {
        this(queueactivity);
    }

    final QueueActivity activity;
}
