/*
 * Shows the favorite spinner in place of the star in the ViewPhotoActivity reached through the
 * given PhotoFavoriteClickListener. INVISIBLE keeps the star's layout space, so nothing shifts,
 * and each view is invalidated to request a redraw.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.ViewPhotoActivity;

final class ShowFavoriteProgressRunnable implements Runnable
{

    public final void run()
    {
        final ViewPhotoActivity pViewPhotoActivity = listener.activity;
        pViewPhotoActivity.mFavoriteProgress.setVisibility(View.VISIBLE);
        pViewPhotoActivity.mFavoriteProgress.invalidate();
        pViewPhotoActivity.mFavoriteIcon.setVisibility(View.INVISIBLE);
        pViewPhotoActivity.mFavoriteIcon.invalidate();
    }

    ShowFavoriteProgressRunnable(final PhotoFavoriteClickListener listener)
    {
        this.listener = listener;
    }

    final PhotoFavoriteClickListener listener;
}
