package unnamed;

import android.view.View;

import com.galririx.ui.activities.ViewPhotoActivity;

public final class FavoriteClickListener2 implements View.OnClickListener {

    final ViewPhotoActivity activity;

    public FavoriteClickListener2(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        // With no picture selected there is nothing to mark. The spinner is shown only after
        // marking has started.
        if (activity.mSelectedResource != null) {
            activity.markFavorite(activity.mSelectedResource);
            activity.runOnUiThread(new ShowFavoriteProgressRunnable(this));
        }
    }
}
