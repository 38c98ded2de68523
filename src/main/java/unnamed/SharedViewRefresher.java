/*
 * Reloads the shared view that matches the activity's current mode. A shared file view starts a
 * files load task. The folder root, or any other mode while mIsValidShare is false, starts a
 * resources load task, and any remaining mode loads nothing.
 */
package unnamed;

import com.galririx.ui.activities.InboxActivity;

public final class SharedViewRefresher implements Runnable
{
    final InboxActivity activity;

    public SharedViewRefresher(final InboxActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        final SharedResourceType viewMode = activity.getCurrentViewMode();

        if (viewMode == SharedResourceType.SHARED_FILE )
        {
            (new SharedFilesLoadTask(activity, null)).execute();
        }
        else if (viewMode == SharedResourceType.SHARED_FOLDER_ROOT || !activity.mIsValidShare)
        {
            (new SharedResourcesLoadTask(activity, null)).execute();
        }
    }
}
