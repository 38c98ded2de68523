/*
 * Runnable that tells the photo viewer's adapter its data changed, so its views are rebuilt when
 * it runs.
 */
package unnamed;

import com.galririx.ui.activities.ViewPhotoActivity;

public final class NotifyAdapterRunnable implements Runnable {
    final ViewPhotoActivity activity;

    public NotifyAdapterRunnable(ViewPhotoActivity activity) {
        this.activity = activity;
    }
    public final void run() {
        activity.mAdapter.notifyDataSetChanged();
    }
}
