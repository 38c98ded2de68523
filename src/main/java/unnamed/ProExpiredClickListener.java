/*
 * View click listener that forwards any click to the activity's continueForProExpired method,
 * ignoring which view was clicked.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.SelectAccountPlanActivity;

public final class ProExpiredClickListener implements View.OnClickListener {
    final SelectAccountPlanActivity activity;

    public ProExpiredClickListener(SelectAccountPlanActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.continueForProExpired();
    }
}
