/*
 * Runnable that closes the shared task progress dialog on behalf of the account plan screen; it
 * calls no activity method.
 */
package unnamed;

import com.galririx.ui.activities.SelectAccountPlanActivity;

public final class PlanDismissProgressRunnable implements Runnable {
    final SelectAccountPlanActivity activity;

    public PlanDismissProgressRunnable(SelectAccountPlanActivity activity) {
        this.activity = activity;
    }
    public final void run() {
        TaskProgressDialog.dismissInstance();
    }
}
