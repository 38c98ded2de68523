/*
 * Calls the activity's stopSharedResDialog when run; it holds no other state or logic.
 */
package unnamed;

import com.galririx.ui.activities.InboxActivity;

public final class StopSharedDialogTask implements Runnable
{
    final InboxActivity activity;

    public StopSharedDialogTask(final InboxActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public final void run()
    {
        activity.stopSharedResDialog();
    }
}
