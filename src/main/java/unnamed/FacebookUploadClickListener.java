/*
 * On click, takes the photo at the activity's selected index from its adapter as the resource to
 * upload. It then starts the activity's upload of that downloaded picture to Facebook.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.ViewPhotoActivity;

public final class FacebookUploadClickListener
    implements android.view.View.OnClickListener
{

    public FacebookUploadClickListener(ViewPhotoActivity viewphotoactivity)
    {
        activity = viewphotoactivity;
    }

    public final void onClick(View view)
    {
        activity.mToUploadResource = activity.mAdapter.getPhoto(activity.mSelectedResourceIndex);
        activity.uploadDownloadedPicToFacebook();
    }

    final ViewPhotoActivity activity;
}
