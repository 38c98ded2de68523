/*
 * Delayed callback from LoadTask that shows a non-cancelable loading dialog only if the load is
 * still running and the activity is active, so a finished load shows no dialog.
 */
package unnamed;

import com.galririx.R;

final class ShowProgressRunnable implements Runnable {

	public final void run() {
		if (loadTask.adapter.loading
				&& loadTask.adapter.activity.isActivityActive()) {
			TaskProgressDialog taskprogressdialog = TaskProgressDialog
					.getInstance(loadTask.adapter.activity);
			taskprogressdialog
					.setMessage(loadTask.adapter.activity
							.getString(R.string.loading));
			taskprogressdialog.setCancelable(false);
			taskprogressdialog.show();
		}
	}

	private LoadTask loadTask;

	ShowProgressRunnable(LoadTask loadtask) {
		loadTask = loadtask;
	}
}
