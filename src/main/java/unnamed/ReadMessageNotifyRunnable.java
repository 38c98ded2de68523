/*
 * A Runnable that calls notifyDataSetChanged on the message activity's resources adapter, so that
 * list's redraw can be queued wherever a Runnable is accepted.
 */
package unnamed;

import com.galririx.ui.activities.ReadMessageActivity;

public final class ReadMessageNotifyRunnable
    implements Runnable
{

    public final void run()
    {
        activity.mResourcesAdapter.notifyDataSetChanged();
    }

    public ReadMessageNotifyRunnable(ReadMessageActivity readmessageactivity)
    {
        activity = readmessageactivity;
    }

    final ReadMessageActivity activity;
}
