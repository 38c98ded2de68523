/*
 * When run, asks the activity to stop its shared resources dialog and does nothing else.
 */
package unnamed;

import com.galririx.ui.activities.InboxActivity;

public final class StopSharedDialogOnFailure implements Runnable
{
    final InboxActivity activity;

    public StopSharedDialogOnFailure(final InboxActivity activity)
    {
        this.activity=activity;
    }
    
    @Override
    public final void run()
    {
        activity.stopSharedResDialog();
    }
}
