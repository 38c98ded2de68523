/*
 * Saves the dialog's don't-show-again choice when any of its buttons is pressed. A checked box
 * turns the eject confirmation preference off and an unchecked one turns it on; nothing else
 * happens.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.galririx.ui.activities.InboxActivity;

public final class DontShowAgainListener implements DialogInterface.OnClickListener
{
    final InboxActivity activity;
    final CheckBox dontShowAgain;

    public DontShowAgainListener(final InboxActivity activity, final CheckBox checkBox)
    {
        this.activity=activity;
        this.dontShowAgain=checkBox;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        AppPreferences.setShowEjectConfirmation(!dontShowAgain.isChecked());
    }
}
