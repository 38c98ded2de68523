/*
 * Runnable that closes the activity's progress dialog. It reads the dialog field when run, so it
 * acts on whichever dialog is current at that moment.
 */
package unnamed;

import com.galririx.ui.activities.SelectHBActivity;

public final class DismissProgressRunnable implements Runnable {
    final SelectHBActivity activity;

    public DismissProgressRunnable(SelectHBActivity activity) {
        this.activity = activity;
    }
    public final void run() {
        // Skips a dialog that was never created and one that is already closed.
        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
            activity.mProgressDialog.dismiss();
        }
    }
}
