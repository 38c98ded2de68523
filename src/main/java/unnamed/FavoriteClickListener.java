package unnamed;

import android.view.View;

import com.galririx.ui.activities.GalririxPlayerActivity;

public final class FavoriteClickListener implements View.OnClickListener
{
    final GalririxPlayerActivity activity;
    
    //
    // Marks the current resource as a favorite.
    //
    public FavoriteClickListener(GalririxPlayerActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Does nothing if no resource is selected.
     */
    public final void onClick(View v)
    {
        // Mark the selected item as a favoriate.
        if (activity.mSelectedResource != null) {            
            activity.markFavorite(activity.mSelectedResource);
            
            // Posted to the UI thread; if the click already runs there, the runnable runs at once.
            activity.runOnUiThread(new FavoriteProgressShower(this));
        }
    }
}
