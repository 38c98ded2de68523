/*
 * Handles the three buttons of the rate-app dialog on DashboardActivity and logs the choice to
 * Analytics.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.galririx.ui.activities.DashboardActivity;

public final class RateAppDialogListener implements DialogInterface.OnClickListener
{
    final DashboardActivity activity;
    final Context activityContext;
          
    public RateAppDialogListener(DashboardActivity activity1, Context context)
    {
        activity = activity1;
        activityContext = context;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        switch(i) {
            // -1 is the positive button: it opens the store listing and turns the rating alert
            // off.
            case -1:
                Analytics.logEvent("Rate Sample App", RequestUtil.ratingParams(1));
                activity.goToMarket(activityContext);
                AppPreferences.setRatingAlertActive(false);
                return;
            case -2:
                // -2 is the negative button: it turns the alert off without opening the store.
                AppPreferences.setRatingAlertActive(false);
                Analytics.logEvent("Rate Sample App", RequestUtil.ratingParams(2));
                return;
            case -3:
                break;
            default:
                return;
        }
        // -3, the neutral button, leaves the saved preference unchanged and only sets the intent
        // extra to false.
        activity.getIntent().putExtra("show_rate_alert_dialog", false);
        Analytics.logEvent("Rate Sample App", RequestUtil.ratingParams(3));
    }

}
