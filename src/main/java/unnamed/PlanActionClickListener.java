package unnamed;

import android.view.View;

import com.galririx.ui.activities.SelectAccountPlanActivity;

public final class PlanActionClickListener implements View.OnClickListener {
    final SelectAccountPlanActivity activity;

    public PlanActionClickListener(SelectAccountPlanActivity activity) {
        this.activity = activity;
    }
    /**
     * Forwards the click to the activity's continueForEarlyAdopter method. The clicked view is ignored.
     */
    public final void onClick(View view) {
        activity.continueForEarlyAdopter();
    }
}
