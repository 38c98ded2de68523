/*
 * Shows the same upgrade-failed error alert through AlertDialogs.showMessage with the plan
 * activity's handler. It is packaged as a Runnable so it can be posted after a retry fails.
 */
package unnamed;

import com.galririx.R;
import com.galririx.ui.activities.SelectAccountPlanActivity;

public final class SelectAccountPlanRetryFailureRunnable
    implements Runnable
{

    public final void run()
    {
        AlertDialogs.showMessage(activity, ((SelectAccountPlanActivity)activity).handler, R.string.upgrade_account_failed, R.string.error);
    }

    public SelectAccountPlanRetryFailureRunnable(SelectAccountPlanActivity selectaccountplanactivity)
    {
        activity = selectaccountplanactivity;
    }

    final SelectAccountPlanActivity activity;
}
