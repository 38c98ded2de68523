/*
 * Calls notifyDataSetChanged on the activity's shared folder adapter when run. The call is skipped
 * if that adapter is null.
 */
package unnamed;

import com.galririx.ui.activities.InboxActivity;

public final class NotifyFolderAdapterTask implements Runnable
{
    final InboxActivity activity;

    public NotifyFolderAdapterTask(final InboxActivity activity)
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
