/*
 * Runnable that closes the shared progress dialog, then shows the upgrade-failed error message on
 * the plan screen through the activity's handler.
 */
package unnamed;

import com.galririx.R;
import com.galririx.ui.activities.SelectAccountPlanActivity;

public final class UpgradeFailedRunnable implements Runnable {
    final SelectAccountPlanActivity activity;

    public UpgradeFailedRunnable(SelectAccountPlanActivity activity) {
        this.activity = activity;
    }
    public final void run() {
        TaskProgressDialog.dismissInstance();
        AlertDialogs.showMessage(activity, activity.handler, R.string.upgrade_account_failed, R.string.error);
    }
}
