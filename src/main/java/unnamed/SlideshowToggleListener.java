/*
 * Click listener that passes every click to the activity's toggleSlideshow, whatever view was
 * clicked.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.ViewPhotoActivity;

public final class SlideshowToggleListener
    implements android.view.View.OnClickListener
{

    public SlideshowToggleListener(ViewPhotoActivity viewphotoactivity)
    {
        activity = viewphotoactivity;
    }

    public final void onClick(View view)
    {
        activity.toggleSlideshow();
    }

    final ViewPhotoActivity activity;
}
