/*
 * When run, closes the activity's shared resources dialog. Then it starts a new load task for the
 * parent returned by getLastParentInStack.
 */
package unnamed;

import com.galririx.ui.activities.InboxActivity;

public final class ReloadSharedParentRunnable implements Runnable
{
    final InboxActivity activity;

    public ReloadSharedParentRunnable(final InboxActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public final void run()
    {
        activity.stopSharedResDialog();
        (new SharedResourcesLoadTask(activity, activity.getLastParentInStack())).execute();
    }
}
