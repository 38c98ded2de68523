/*
 * Swaps the favorite icon for a progress indicator; FavoriteClickListener posts it to the UI
 * thread right after markFavorite, and FavoriteIconUpdater later reverses the swap.
 */
package unnamed;

import android.view.View;

final class FavoriteProgressShower implements Runnable
{
    final FavoriteClickListener listener;
    
    FavoriteProgressShower(FavoriteClickListener listener)
    {
        this.listener = listener;
    }

    public final void run()
    {
        // Show progress indicator.
        listener.activity.mFavoriteProgress.setVisibility(View.VISIBLE);
        listener.activity.mFavoriteProgress.invalidate();
        listener.activity.mFavoriteIcon.setVisibility(View.GONE);
        listener.activity.mFavoriteIcon.invalidate();
    }
}
