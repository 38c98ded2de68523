package unnamed;

import android.app.AlertDialog;

import com.galririx.ui.activities.SelectHBActivity;

public final class ShowDialogRunnable2 implements Runnable {
    final AlertDialog.Builder builder;
    final SelectHBActivity activity;

    public ShowDialogRunnable2(SelectHBActivity activity, AlertDialog.Builder builder) {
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
