/*
 * Chooses the first real screen and replaces the main activity with it. With a stored session, the
 * checks run in order: a pending upgrade opens plan selection, an open HB selection reopens that
 * screen, externally shared files open the file screen, and otherwise the dashboard opens. Without
 * a session, the welcome screen opens. Tablet or phone variants are picked with
 * ByteFormatter.isTablet.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.galririx.ui.activities.DashboardActivity;
import com.galririx.ui.activities.FilesActivity;
import com.galririx.ui.activities.MainActivity;
import com.galririx.ui.activities.SelectAccountPlanActivity;
import com.galririx.ui.activities.SelectHBActivity;
import com.galririx.ui.activities.WelcomeScreenActivity;
import com.galririx.ui.activities.phone.SelectAccountPlanPhoneActivity;
import com.galririx.ui.activities.phone.SelectHBPhoneActivity;
import com.galririx.ui.activities.phone.WelcomeScreenPhoneActivity;

public final class MainStartRouter
    implements Runnable
{

    public final void run()
    {
        Intent intent;
        // TextUtils.isEmpty treats both null and an empty session id as having no session.
        if(!TextUtils.isEmpty(AppPreferences.getSessionId()))
        {
            if(AppPreferences.getUpgradeType() != 0)
            {
                if(ByteFormatter.isTablet(activity))
                    intent = new Intent(activity, SelectAccountPlanActivity.class);
                else
                    intent = new Intent(activity, SelectAccountPlanPhoneActivity.class);
                // Any nonzero upgrade type takes priority over the later checks and is forwarded
                // in the intent.
                intent.putExtra("upgrade_type", AppPreferences.getUpgradeType());
            } else
            if(AppPreferences.isInHbSelectionScreen())
            {
                if(ByteFormatter.isTablet(activity))
                    intent = new Intent(activity, SelectHBActivity.class);
                else
                    intent = new Intent(activity, SelectHBPhoneActivity.class);
                intent.putExtra("Auto_start_HB", true);
            } else
            if(activity.wasValidContentSelectedForUpload())
            {
                intent = new Intent(activity, FilesActivity.class);
                // toArray(new String[0]) returns a correctly sized String array for the extra.
                intent.putExtra("external_content_received", (String[])activity.mSelectedFilesPath.toArray(new String[0]));
            } else
            {
                intent = new Intent(activity, DashboardActivity.class);
                intent.putExtra("show_rate_alert_dialog", true);
                intent.putExtra("perform_get_account_in_select_hb_screen", false);
            }
        } else
        if(ByteFormatter.isTablet(activity.getApplicationContext()))
        {
            intent = new Intent(activity, WelcomeScreenActivity.class);
        } else
        {
            intent = new Intent(activity, WelcomeScreenPhoneActivity.class);
        }
        activity.startActivity(intent);
        // Finishing removes this activity, so pressing Back on the new screen does not return
        // here.
        activity.finish();
    }

    public MainStartRouter(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    final MainActivity activity;
}
