/*
 * A Task whose execute calls the queue activity's resumeAllTransfers. It can be handed to
 * QueueUpdateTask to run in the background.
 */
package unnamed;

import com.galririx.ui.activities.QueueActivity;

public final class ResumeAllTransfersAction
    implements Task
{

    public final void execute()
    {
        activity.resumeAllTransfers();
    }

    private ResumeAllTransfersAction(QueueActivity queueactivity)
    {
        activity = queueactivity;
    }

    public ResumeAllTransfersAction(QueueActivity queueactivity, QueueAdapterRefreshRunnable queueadapterrefreshrunnable)
    {
        this(queueactivity);
    }

    final QueueActivity activity;
}
