/*
 * A Runnable that calls notifyDataSetChanged on the folder activity's adapter, so a list redraw
 * can be queued wherever a Runnable is accepted.
 */
package unnamed;

import com.galririx.ui.activities.MainFolderActivity;

public final class MainFolderNotifyRunnable
    implements Runnable
{

    public final void run()
    {
        activity.mAdapter.notifyDataSetChanged();
    }

    public MainFolderNotifyRunnable(MainFolderActivity mainfolderactivity)
    {
        activity = mainfolderactivity;
    }

    final MainFolderActivity activity;
}
