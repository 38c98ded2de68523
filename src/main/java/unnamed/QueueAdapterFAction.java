package unnamed;

import com.galririx.ui.activities.QueueActivity;

/**
 * Task that removes all downloaded entries; mAdapter must be a DownloadListAdapter or the cast
 * throws.
 */
public final class QueueAdapterFAction
    implements Task
{

    public final void execute()
    {
        ((DownloadListAdapter)activity.mAdapter).removeAllDownloaded();
    }

    private QueueAdapterFAction(QueueActivity queueactivity)
    {
        activity = queueactivity;
    }

    public QueueAdapterFAction(QueueActivity queueactivity, QueueAdapterRefreshRunnable queueadapterrefreshrunnable)
    {
        this(queueactivity);
    }

    final QueueActivity activity;
}
