/*
 * Posted work that tells QueueActivity's adapter, cast to DownloadListAdapter, that its data
 * changed, so the queue list redraws.
 */
package unnamed;

import com.galririx.ui.activities.QueueActivity;

public final class QueueAdapterRefreshRunnable implements Runnable
{
    final QueueActivity activity;

    public QueueAdapterRefreshRunnable(QueueActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        ((DownloadListAdapter)activity.mAdapter).notifyDataSetChanged();
    }
}
