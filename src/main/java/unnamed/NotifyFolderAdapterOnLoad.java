/*
 * Tells the activity's shared folder adapter that its data changed so the list redraws. If the
 * adapter has not been created yet, the call is skipped.
 */
package unnamed;

import com.galririx.ui.activities.InboxActivity;

public final class NotifyFolderAdapterOnLoad implements Runnable
{
    final InboxActivity activity;

    public NotifyFolderAdapterOnLoad(final InboxActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public final void run()
    {
        if( activity.mSharedFolderAdapter != null )
        {
            activity.mSharedFolderAdapter.notifyDataSetChanged();
        }
    }
}
