/*
 * Click handler for the photo screen's favourite control. It marks the activity's currently
 * selected resource as a favourite, then queues a ShowFavoriteProgressRunnable on the UI thread.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.ViewPhotoActivity;

public final class PhotoFavoriteClickListener implements View.OnClickListener {

    final ViewPhotoActivity activity;

    public PhotoFavoriteClickListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // With no picture selected there is nothing to mark. The spinner is shown only after
        // marking has started.
        if (activity.mSelectedResource != null) {
            activity.markFavorite(activity.mSelectedResource);
            // Called from a click, which arrives on the UI thread, so runOnUiThread runs the
            // runnable at once instead of posting it.
            activity.runOnUiThread(new ShowFavoriteProgressRunnable(this));
        }
    }
}
