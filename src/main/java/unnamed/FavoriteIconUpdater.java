/*
 * Undoes the spinner shown by FavoriteProgressShower: it hides the progress view, picks the on or
 * off drawable from resource.isChecked(), and then hides the icon again when the player was opened
 * from the inbox. It changes views, so it must run on the UI thread.
 */
package unnamed;

import android.view.View;

import com.galririx.R;
import com.galririx.ui.activities.GalririxPlayerActivity;

public final class FavoriteIconUpdater implements Runnable
{
    final GalririxPlayerActivity activity;
    final TransferItem resource;

    //
    // Updates the favorite icon in the player.
    //
    public FavoriteIconUpdater(GalririxPlayerActivity activity, TransferItem resource)
    {
        this.activity = activity;
        this.resource = resource;
    }

    public final void run()
    {
        activity.mFavoriteProgress.setVisibility(View.GONE);
        activity.mFavoriteIcon.setVisibility(View.VISIBLE);
        activity.mFavoriteIcon.setImageResource((resource.isChecked()) ? R.drawable.icon_fav_on : R.drawable.icon_fav_off);
        
        // Hide the icon if we started from the inbox.
        activity.mFavoriteIcon.setVisibility((activity.mFromInbox) ? View.GONE : View.VISIBLE);
        activity.mFavoriteIcon.invalidate();
    }
}
