/*
 * Animation listener that reveals the photo header when the show animation starts. The header is
 * visible and flagged visible for the whole time it animates in.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.galririx.ui.activities.ViewPhotoActivity;

public final class ShowHeaderAnimListener implements Animation.AnimationListener {
    final ViewPhotoActivity activity;

    public ShowHeaderAnimListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }
    /**
     * Nothing to do at the end, because the header was already made visible at the start.
     */
    public final void onAnimationEnd(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
        activity.mHeaderView.setVisibility(View.VISIBLE);
        activity.mHeaderViewVisible = true;
    }
}
