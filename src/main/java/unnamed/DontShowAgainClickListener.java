/*
 * Dialog button listener that saves the state of a "don't show again" checkbox as a preference,
 * then starts auto-selection of a home base if the activity asks for it.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.galririx.ui.activities.SelectHBActivity;

public final class DontShowAgainClickListener implements DialogInterface.OnClickListener {
    final CheckBox dontShowAgain;
    final SelectHBActivity activity;

    public DontShowAgainClickListener(SelectHBActivity activity, CheckBox dontShowAgain) {
        this.activity = activity;
        this.dontShowAgain = dontShowAgain;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The checkbox is read at click time, not when the listener was built.
        AppPreferences.setCheckboxDontShow(dontShowAgain.isChecked());
        if (activity.mShouldAutoSelect) {
            activity.autoSelectHB();
        }
    }
}
