/*
 * Counts unread messages through DatabaseManager on a background thread. Then, on the UI thread,
 * it stores the count in DashboardActivity.mUnreadMessages before calling updateUnreadMessages.
 */
package unnamed;

import android.os.AsyncTask;

import com.galririx.ui.activities.DashboardActivity;

public final class UnreadMessagesTask extends AsyncTask<Void, Void, Integer>
{
    final DashboardActivity activity;

    private UnreadMessagesTask(DashboardActivity activity1)
    {
        activity = activity1;
    }

    public UnreadMessagesTask(DashboardActivity activity1, RateAppDialogListener rateappdialoglistener)
    {
        this(activity1);
    }

    protected final Integer doInBackground(Void avoid[])
    {
        return DatabaseManager.countUnreadMessages();
    }

    protected final void onPostExecute(Integer integer)
    {
        activity.mUnreadMessages = integer;
        activity.updateUnreadMessages();
    }
    
}
