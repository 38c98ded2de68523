/*
 * Runnable that switches the home base screen between a thank-you screen and the home base list,
 * and shows or hides a message line.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.galririx.R;
import com.galririx.ui.activities.SelectHBActivity;

public final class WelcomeDisplayRunnable implements Runnable {
    final boolean showWelcome;
    final String message;
    final SelectHBActivity activity;

    public WelcomeDisplayRunnable(SelectHBActivity activity, boolean showWelcome, String message) {
        this.activity = activity;
        this.showWelcome = showWelcome;
        this.message = message;
    }
    public final void run() {
        activity.mIsWelcomeDisplayed = showWelcome;
        // Exactly one of the two panels ends up visible: true shows the thank-you screen, false
        // shows the list.
        activity.findViewById(R.id.thankyou_screen).setVisibility(showWelcome ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.hb_list).setVisibility(showWelcome ? View.GONE : View.VISIBLE);
        TextView messageTv = (TextView) activity.findViewById(R.id.hb_message);
        // A null message hides the line; otherwise the given text replaces what was shown before
        // and the line is made visible.
        if (message != null) {
            messageTv.setText(message);
            messageTv.setVisibility(View.VISIBLE);
        } else {
            messageTv.setVisibility(View.GONE);
        }
    }
}
