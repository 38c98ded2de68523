/*
 * Shows the upgrade-failed error alert on the plan selection activity, passing the activity's
 * handler to AlertDialogs.showMessage. As a Runnable, the alert can be posted rather than shown
 * directly.
 */
package unnamed;

import com.galririx.R;
import com.galririx.ui.activities.SelectAccountPlanActivity;

public final class SelectAccountPlanFailureRunnable
    implements Runnable
{

    public final void run()
    {
        AlertDialogs.showMessage(activity, ((SelectAccountPlanActivity)activity).handler, R.string.upgrade_account_failed, R.string.error);
    }

    public SelectAccountPlanFailureRunnable(SelectAccountPlanActivity selectaccountplanactivity)
    {
        activity = selectaccountplanactivity;
    }

    final SelectAccountPlanActivity activity;
}
