/*
 * Task that, when executed, cancels all transfers through the QueueActivity's adapter; it holds
 * only the activity and reads mAdapter when execute runs, not at construction.
 */
package unnamed;

import com.galririx.ui.activities.QueueActivity;

/**
 * Task that cancels every download; mAdapter must be a DownloadListAdapter or the cast throws.
 */
public final class CancelAllTransfersAction
    implements Task
{

    public final void execute()
    {
        ((DownloadListAdapter)activity.mAdapter).cancelAll();
    }

    private CancelAllTransfersAction(QueueActivity queueactivity)
    {
        activity = queueactivity;
    }

    public CancelAllTransfersAction(QueueActivity queueactivity, QueueAdapterRefreshRunnable queueadapterrefreshrunnable)
    {
        this(queueactivity);
    }

    final QueueActivity activity;
}
