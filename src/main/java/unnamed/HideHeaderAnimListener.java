/*
 * Animation listener that finishes hiding the photo header. Only when the hide animation ends is
 * the header removed from layout and its visible flag cleared.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.galririx.ui.activities.ViewPhotoActivity;

public final class HideHeaderAnimListener implements Animation.AnimationListener {
    final ViewPhotoActivity activity;

    public HideHeaderAnimListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }
    public final void onAnimationEnd(Animation animation) {
        activity.mHeaderView.setVisibility(View.GONE);
        // Until this runs, the flag still reads visible.
        activity.mHeaderViewVisible = false;
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}
