/*
 * Runs one queue task in the background behind a non-cancelable progress dialog, then closes the
 * dialog and refreshes the queue screen. AsyncTask calls onPreExecute, doInBackground and
 * onPostExecute in that order, with the first and last on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.galririx.R;
import com.galririx.ui.activities.QueueActivity;

public final class QueueUpdateTask extends AsyncTask<Task, Void, Void>
{

    protected final Void doInBackground(Task... tasks)
    {
        // Only the first task runs. With null or no tasks, the dialog still closes and the UI
        // still updates.
        if(tasks != null && tasks.length != 0)
            tasks[0].execute();
        return null;
    }

    protected final void onPostExecute(Void result)
    {
        TaskProgressDialog.dismissInstance();
        activity.updateUI();
    }

    protected final void onPreExecute()
    {
        TaskProgressDialog taskprogressdialog = TaskProgressDialog.getInstance(activity);
        taskprogressdialog.setMessage(activity.getString(R.string.updating));
        taskprogressdialog.setCancelable(false);
        taskprogressdialog.show();
    }

    private QueueUpdateTask(QueueActivity queueactivity)
    {
        activity = queueactivity;
    }

    public QueueUpdateTask(QueueActivity queueactivity, QueueAdapterRefreshRunnable queueadapterrefreshrunnable)
    {
        this(queueactivity);
    }

    final QueueActivity activity;
}
