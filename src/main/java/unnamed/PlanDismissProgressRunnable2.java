package unnamed;

import com.galririx.ui.activities.SelectAccountPlanActivity;

public final class PlanDismissProgressRunnable2 implements Runnable {
    final SelectAccountPlanActivity activity;

    public PlanDismissProgressRunnable2(SelectAccountPlanActivity activity) {
        this.activity = activity;
    }
    /**
     * Dismisses the shared progress dialog instance. The activity field is not used here.
     */
    public final void run() {
        TaskProgressDialog.dismissInstance();
    }
}
