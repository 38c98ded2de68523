package unnamed;

import com.galririx.ui.activities.QueueActivity;

/**
 * Task that pauses every download; mAdapter must be a DownloadListAdapter or the cast throws.
 */
public final class QueueAdapterDAction
    implements Task
{

    public final void execute()
    {
        ((DownloadListAdapter)activity.mAdapter).pauseAll();
    }

    private QueueAdapterDAction(QueueActivity queueactivity)
    {
        activity = queueactivity;
    }

    public QueueAdapterDAction(QueueActivity queueactivity, QueueAdapterRefreshRunnable queueadapterrefreshrunnable)
    {
        this(queueactivity);
    }

    final QueueActivity activity;
}
