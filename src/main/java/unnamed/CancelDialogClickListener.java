/*
 * Dialog button listener that cancels whichever dialog delivered the click, which also runs any
 * cancel listener set on that dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.galririx.ui.activities.SelectHBActivity;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final SelectHBActivity activity;

    public CancelDialogClickListener(SelectHBActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
