/*
 * Wraps ViewPhotoActivity.uploadDownloadedPicToFacebook so it can be deferred to whichever thread
 * or handler runs it, with no arguments or result.
 */
package unnamed;

import com.galririx.ui.activities.ViewPhotoActivity;

public final class UploadToFacebookRunnable implements Runnable {

    final ViewPhotoActivity activity;

    public UploadToFacebookRunnable(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.uploadDownloadedPicToFacebook();
    }
}
