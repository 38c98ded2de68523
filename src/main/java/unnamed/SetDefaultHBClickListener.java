/*
 * Dialog button listener that hands the HomeBaseServer captured at construction to the activity's
 * setDefaultHB, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.galririx.ui.activities.SelectHBActivity;

public final class SetDefaultHBClickListener implements DialogInterface.OnClickListener {
    final HomeBaseServer hb;
    final SelectHBActivity activity;

    public SetDefaultHBClickListener(SelectHBActivity activity, HomeBaseServer hb) {
        this.activity = activity;
        this.hb = hb;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.setDefaultHB(hb);
    }
}
