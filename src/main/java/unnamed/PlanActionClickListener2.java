package unnamed;

import android.view.View;

import com.galririx.ui.activities.SelectAccountPlanActivity;

public final class PlanActionClickListener2 implements View.OnClickListener {
    final SelectAccountPlanActivity activity;

    public PlanActionClickListener2(SelectAccountPlanActivity activity) {
        this.activity = activity;
    }
    /**
     * Forwards the click to the activity's upgradeForProExpired method. The clicked view is ignored.
     */
    public final void onClick(View view) {
        activity.upgradeForProExpired();
    }
}
