/*
 * Runnable that shows the plan screen's progress for a pending account update request, labelled
 * with the upgrading-account string, with the activity passed as the third argument.
 */
package unnamed;

import com.galririx.R;
import com.galririx.ui.activities.SelectAccountPlanActivity;

public final class UpgradingAccountRunnable implements Runnable {
    final UpdateAccountRequest request;
    final SelectAccountPlanActivity activity;

    public UpgradingAccountRunnable(SelectAccountPlanActivity activity, UpdateAccountRequest request) {
        this.activity = activity;
        this.request = request;
    }
    public final void run() {
        activity.showProgress(request, R.string.upgrading_account, activity);
    }
}
