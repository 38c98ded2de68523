/*
 * Click listener for a view in ViewPhotoActivity; any click, whatever the view, calls the
 * activity's downloadCurrentPicture with no arguments.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.ViewPhotoActivity;

public final class DownloadPictureClickListener implements View.OnClickListener {

    final ViewPhotoActivity activity;

    public DownloadPictureClickListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.downloadCurrentPicture();
    }
}
