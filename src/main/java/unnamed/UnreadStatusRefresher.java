/*
 * Refreshes the activity's unread status bar, then tells the shared folder adapter that its data
 * changed. The adapter step is skipped while the adapter is null.
 */
package unnamed;

import com.galririx.ui.activities.InboxActivity;

public final class UnreadStatusRefresher implements Runnable
{
    final InboxActivity activity;

    public UnreadStatusRefresher(final InboxActivity activity)
    {
        this.activity=activity;
    }
    
    @Override
    public final void run()
    {
        activity.updateUnreadStatusBar();
        if( activity.mSharedFolderAdapter != null )
            activity.mSharedFolderAdapter.notifyDataSetChanged();
    }
}
