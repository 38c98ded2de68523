/*
 * Runnable that fakes a tap on the home base pager. It dispatches a down event and then an up
 * event at the screen centre, then clears the refresh-button flag.
 */
package unnamed;

import android.view.MotionEvent;

import com.galririx.ui.activities.SelectHBActivity;

public final class SimulateTouchRunnable implements Runnable {
    final SelectHBActivity activity;

    public SimulateTouchRunnable(SelectHBActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP. The centre uses integer halves of the screen
        // size, e.g. 540,960 on a 1080×1920 screen.
        MotionEvent motionEventDown = MotionEvent.obtain(System.currentTimeMillis(), 200L, 0, ByteFormatter.getScreenWidth(activity) / 2, ByteFormatter.getScreenHeight(activity) / 2, 0);
        activity.mHomebasePager.dispatchTouchEvent(motionEventDown);
        MotionEvent motionEventUp = MotionEvent.obtain(System.currentTimeMillis(), 200L, 1, ByteFormatter.getScreenWidth(activity) / 2, ByteFormatter.getScreenHeight(activity) / 2, 0);
        activity.mHomebasePager.dispatchTouchEvent(motionEventUp);
        activity.mFromRefreshButton = false;
    }
}
