/*
 * A Task whose execute tells the queue screen's adapter to drop every finished download. It reads
 * activity.mAdapter when execute runs, not at construction, so it uses whichever adapter the
 * screen holds at that moment.
 */
package unnamed;

import com.galririx.ui.activities.QueueActivity;

/**
 * Task that removes all downloaded entries; mAdapter must be a DownloadListAdapter or the cast
 * throws.
 */
public final class RemoveDownloadedTransfersAction
    implements Task
{

    public final void execute()
    {
        ((DownloadListAdapter)activity.mAdapter).removeAllDownloaded();
    }

    private RemoveDownloadedTransfersAction(QueueActivity queueactivity)
    {
        activity = queueactivity;
    }

    public RemoveDownloadedTransfersAction(QueueActivity queueactivity, QueueAdapterRefreshRunnable queueadapterrefreshrunnable)
    {
        this(queueactivity);
    }

    final QueueActivity activity;
}
