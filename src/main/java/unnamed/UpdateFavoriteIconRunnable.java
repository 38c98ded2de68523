/*
 * Ends the favorite spinner in ViewPhotoActivity and shows the star, yellow when the resource
 * given at construction is checked and plain otherwise. Unlike the download updater, it uses that
 * fixed resource rather than the current selection, then invalidates the star so it is redrawn.
 */
package unnamed;

import android.view.View;

import com.galririx.R;
import com.galririx.ui.activities.ViewPhotoActivity;

public final class UpdateFavoriteIconRunnable implements Runnable {

    final ViewPhotoActivity activity;
    final TransferItem resource;

    public UpdateFavoriteIconRunnable(ViewPhotoActivity activity, TransferItem resource) {
        this.activity = activity;
        this.resource = resource;
    }

    public final void run() {
        activity.mFavoriteProgress.setVisibility(View.GONE);
        activity.mFavoriteIcon.setVisibility(View.VISIBLE);
        activity.mFavoriteIcon.setImageResource(resource.isChecked() ? R.drawable.ic_action_star_10_yellow
                : R.drawable.ic_action_star_0_holo_dark);
        activity.mFavoriteIcon.invalidate();
    }
}
