/*
 * Wraps a call to the activity's refreshSharedResources in a Runnable so it can be handed off and
 * run later.
 */
package unnamed;

import com.galririx.ui.activities.InboxActivity;

public final class RefreshSharedResourcesRunnable implements Runnable
{
    final InboxActivity activity;

    public RefreshSharedResourcesRunnable(final InboxActivity activity)
    {
        this.activity=activity;
    }

    @Override
    public final void run()
    {
        activity.refreshSharedResources();
    }
}
