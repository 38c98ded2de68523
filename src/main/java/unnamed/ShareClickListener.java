/*
 * View click listener that starts sharing the activity's selected resource, read at click time
 * rather than when the listener was made.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.ViewPhotoActivity;

public final class ShareClickListener implements View.OnClickListener {
    final ViewPhotoActivity activity;

    public ShareClickListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }
    public final void onClick(View view) {
        activity.startShare(activity.mSelectedResource);
    }
}
