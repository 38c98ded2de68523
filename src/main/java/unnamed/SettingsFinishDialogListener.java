/*
 * Closes the main settings screen with result code 2 no matter which dialog button is clicked,
 * since onClick never reads which.
 */
package unnamed;

import android.content.DialogInterface;

import com.galririx.ui.activities.SettingsMainActivity;

public final class SettingsFinishDialogListener implements DialogInterface.OnClickListener
{
    final SettingsMainActivity activity;
    
    public SettingsFinishDialogListener(SettingsMainActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        // The result is set before finish so that it reaches the caller.
        activity.setResult(2);
        activity.finish();
    }
}
