/*
 * Ends the download spinner in ViewPhotoActivity and restores the status icon, using the green
 * tick when ByteFormatter reports mSelectedResource as downloaded and the download icon otherwise.
 * It reads the selection inside run, so the result matches whatever is selected when it runs, not
 * when it was posted.
 */
package unnamed;

import android.view.View;

import com.galririx.R;
import com.galririx.ui.activities.ViewPhotoActivity;

public final class UpdateDownloadStatusRunnable implements Runnable {

    final ViewPhotoActivity activity;

    public UpdateDownloadStatusRunnable(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.mDownloadProgress.setVisibility(View.GONE);
        activity.mDownloadStatusIcon.setVisibility(View.VISIBLE);
        activity.mDownloadStatusIcon.setImageResource(ByteFormatter
                .isFileDownloaded(activity.mSelectedResource) ? R.drawable.ic_action_tick_green
                : R.drawable.ic_action_download_holo_dark);
        activity.mDownloadStatusIcon.invalidate();
    }
}
