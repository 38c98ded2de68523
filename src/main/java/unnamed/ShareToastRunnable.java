/*
 * Runnable that shows a short confirmation toast chosen by share type: 1 for a sent message, 2 for
 * a shared folder. Any other value shows nothing.
 */
package unnamed;

import android.widget.Toast;

import com.galririx.R;
import com.galririx.ui.activities.SendMessageActivity;

public final class ShareToastRunnable implements Runnable {
    final int shareType;
    final SendMessageActivity activity;

    public ShareToastRunnable(SendMessageActivity activity, int shareType) {
        this.activity = activity;
        this.shareType = shareType;
    }

    public final void run() {
        if (shareType == 1) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, activity.getString(R.string.message_sent), 0).show();
        } else if (shareType == 2) {
            Toast.makeText(activity, activity.getString(R.string.folder_succesfully_shared), 0).show();
        }
    }
}
