/*
 * On any dismissal of the dialog, records that the first message was shown, then continues startup
 * by having the activity fetch the account.
 */
package unnamed;

import android.content.DialogInterface;

import com.galririx.ui.activities.MainActivity;

public final class MainActivityDismissListener
    implements DialogInterface.OnDismissListener
{

    public final void onDismiss(DialogInterface dialoginterface)
    {
        AppPreferences.markFirstMessageShowed();
        activity.startAppWithGetAccount();
    }

    public MainActivityDismissListener(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    final MainActivity activity;
}
