/*
 * Notifies the activity's shared folder adapter that its data set changed so the list redraws.
 * Nothing happens while the adapter is still null.
 */
package unnamed;

import com.galririx.ui.activities.InboxActivity;

public final class NotifyFolderAdapterOnUpdate implements Runnable
{
    final InboxActivity activity;

    public NotifyFolderAdapterOnUpdate(final InboxActivity activity)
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
