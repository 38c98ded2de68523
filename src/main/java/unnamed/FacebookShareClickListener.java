/*
 * Upload button handler for the share screen. When FacebookShare is authenticated, it uploads the
 * activity's resource with the typed caption; otherwise it stores the resource as pending and
 * starts authorization.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.FacebookShareDescriptionActivity;

public final class FacebookShareClickListener
    implements android.view.View.OnClickListener
{
    final FacebookShare fbUtils;
    final FacebookShareDescriptionActivity activity;

    public FacebookShareClickListener(FacebookShareDescriptionActivity activity1, FacebookShare facebookshare)
    {
        activity = activity1;
        fbUtils = facebookshare;
    }

    public final void onClick(View view)
    {
        if (fbUtils.isAuthenticated()) {
            fbUtils.uploadPhotoWithCaption(activity.mResourceToShare, activity.mDescription.getText().toString());
            // Marks the upload as running and disables both buttons, so neither a second upload
            // nor a cancel can be started from them.
            activity.uploading = true;
            activity.findViewById(com.galririx.R.id.upload_photo_button).setEnabled(false);
            activity.findViewById(com.galririx.R.id.cancel_button).setEnabled(false);
        } else {
            // In this branch the resource is only stored on fbUtils before authorize is called,
            // and no upload starts.
            fbUtils.setPendingUpload(activity.mResourceToShare);
            fbUtils.authorize(activity);
        }
    }
}
