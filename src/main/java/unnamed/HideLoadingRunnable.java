/*
 * Runnable that closes the shared task progress dialog instance; the stored activity plays no part
 * in the call.
 */
package unnamed;

import com.galririx.ui.activities.SelectHBActivity;

public final class HideLoadingRunnable implements Runnable {
    final SelectHBActivity activity;

    public HideLoadingRunnable(SelectHBActivity activity) {
        this.activity = activity;
    }
    public final void run() {
        TaskProgressDialog.dismissInstance();
    }
}
