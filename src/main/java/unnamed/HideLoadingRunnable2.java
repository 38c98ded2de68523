package unnamed;

import com.galririx.ui.activities.SelectHBActivity;

public final class HideLoadingRunnable2 implements Runnable {
    final SelectHBActivity activity;

    public HideLoadingRunnable2(SelectHBActivity activity) {
        this.activity = activity;
    }
    /**
     * Dismisses the shared progress dialog. The activity field is unused.
     */
    public final void run() {
        TaskProgressDialog.dismissInstance();
    }
}
