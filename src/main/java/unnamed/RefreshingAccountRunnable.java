/*
 * Runnable that shows the plan screen's progress for a pending get-account request, labelled with
 * the refreshing-account string, with the activity passed as the third argument.
 */
package unnamed;

import com.galririx.R;
import com.galririx.ui.activities.SelectAccountPlanActivity;

public final class RefreshingAccountRunnable implements Runnable {
    final GetAccountRequest request;
    final SelectAccountPlanActivity activity;

    public RefreshingAccountRunnable(SelectAccountPlanActivity activity, GetAccountRequest request) {
        this.activity = activity;
        this.request = request;
    }
    public final void run() {
        activity.showProgress(request, R.string.refreshing_account, activity);
    }
}
