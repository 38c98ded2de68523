/*
 * Animator listener that chains the slideshow: when a task's animator set ends, it asks the
 * activity to start the next animation.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class NextAnimationListener extends AnimatorListenerAdapter {
    final SlideshowAnimTask task;

    NextAnimationListener(SlideshowAnimTask task) {
        this.task = task;
    }
    public final void onAnimationEnd(Animator animator) {
        task.activity.startNextAnimation();
    }
}
