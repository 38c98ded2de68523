/*
 * Dialog click listener whose onClick does nothing, so a button that uses it only closes the
 * dialog through the default dialog behavior.
 */
package unnamed;

import android.content.DialogInterface;

import com.galririx.ui.activities.SettingsMainActivity;

public final class NoOpDialogListener implements DialogInterface.OnClickListener
{
    final SettingsMainActivity activity;
    
    public NoOpDialogListener(SettingsMainActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {}
}
