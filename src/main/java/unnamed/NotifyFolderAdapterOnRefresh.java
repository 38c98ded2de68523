/*
 * Asks the activity's shared folder adapter to redraw after a data change. It skips the call while
 * the activity has no adapter.
 */
package unnamed;

import com.galririx.ui.activities.InboxActivity;

public final class NotifyFolderAdapterOnRefresh implements Runnable
{
    final InboxActivity activity;

    public NotifyFolderAdapterOnRefresh(final InboxActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public final void run()
    {
        if( activity.mSharedFolderAdapter != null )
            activity.mSharedFolderAdapter.notifyDataSetChanged();
    }
}
