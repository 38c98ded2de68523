package unnamed;

import android.view.View;

import com.galririx.ui.activities.SelectAccountPlanActivity;

/**
 * Sends every click to the activity's access$000 handler. The clicked view is ignored.
 */
public final class SelectAccountPlanClickListener
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        SelectAccountPlanActivity.access$000(activity);
    }

    public SelectAccountPlanClickListener(SelectAccountPlanActivity selectaccountplanactivity)
    {
        activity = selectaccountplanactivity;
    }

    final SelectAccountPlanActivity activity;
}
