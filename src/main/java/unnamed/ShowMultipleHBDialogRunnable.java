/*
 * Shows a dialog from a prepared AlertDialog.Builder. Because show() creates and displays a
 * window, run must be called on the UI thread, for example through runOnUiThread.
 */
package unnamed;

import android.app.AlertDialog;

import com.galririx.ui.activities.SelectHBActivity;

public final class ShowMultipleHBDialogRunnable implements Runnable {
    final AlertDialog.Builder builder;
    final SelectHBActivity activity;

    public ShowMultipleHBDialogRunnable(SelectHBActivity activity, AlertDialog.Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }
    /**
     * Each run creates and shows a new dialog from the same builder.
     */
    public final void run() {
        builder.show();
    }
}
