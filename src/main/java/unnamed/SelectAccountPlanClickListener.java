package unnamed;

import android.view.View;

import com.galririx.ui.activities.SelectAccountPlanActivity;

/**
 * Sends every click to the activity's upgradeForEarlyAdopter handler. The clicked view is ignored.
 */
public final class SelectAccountPlanClickListener
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        activity.upgradeForEarlyAdopter();
    }

    public SelectAccountPlanClickListener(SelectAccountPlanActivity selectaccountplanactivity)
    {
        activity = selectaccountplanactivity;
    }

    final SelectAccountPlanActivity activity;
}
