/*
 * A Runnable that calls the folder activity's navigateToIndex, so the navigation can be queued
 * wherever a Runnable is accepted.
 */
package unnamed;

import com.galririx.ui.activities.MainFolderActivity;

public final class MainFolderNavigateRunnable
    implements Runnable
{

    public final void run()
    {
        activity.navigateToIndex();
    }

    public MainFolderNavigateRunnable(MainFolderActivity mainfolderactivity)
    {
        activity = mainfolderactivity;
    }

    final MainFolderActivity activity;
}
