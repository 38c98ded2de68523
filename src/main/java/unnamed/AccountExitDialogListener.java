/*
 * Ends the account settings screen with result code 1 when the dialog's positive button is
 * pressed; any other button falls out of the switch and leaves the activity open.
 */
package unnamed;

import android.content.DialogInterface;

import com.galririx.ui.activities.SettingsAccountActivity;

public final class AccountExitDialogListener implements DialogInterface.OnClickListener
{
    final SettingsAccountActivity activity;
    
    public AccountExitDialogListener(SettingsAccountActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The result is set before finish so that the caller receives it when the activity
                // closes.
                activity.setResult(1);
                activity.finish();
                break;
        }
    }
}
