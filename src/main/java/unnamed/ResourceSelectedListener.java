/*
 * Reacts to a newly selected item in ViewPhotoActivity by writing the selection straight into the
 * activity's fields and restyling its favorite and download indicators. It first records the item
 * from mAdapter.getPhoto, derives a viewing direction from the old and new index, and asks the
 * adapter to preload the neighbour in that direction. Only after that does it store the new index.
 * Analytics logging and all indicator updates are skipped when getPhoto returns null.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.galririx.R;
import com.galririx.ui.activities.ViewPhotoActivity;

public final class ResourceSelectedListener implements AdapterView.OnItemSelectedListener {

    final ViewPhotoActivity activity;

    public ResourceSelectedListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }

    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        activity.mSelectedResource = activity.mAdapter.getPhoto(position);

        // The comparison runs before mSelectedResourceIndex is overwritten below: moving from
        // index 5 to 4 gives PREVIOUS, from 5 to 6 gives NEXT, and selecting 5 again also gives
        // NEXT.
        if (activity.mSelectedResourceIndex > position) {
            activity.mCurrentViewingDirection = Direction.PREVIOUS;
        } else {
            activity.mCurrentViewingDirection = Direction.NEXT;
        }

        activity.mAdapter.preloadNeighbour(activity.mCurrentViewingDirection, position);
        activity.mSelectedResourceIndex = position;

        if (activity.mSelectedResource != null) {
            Analytics.logEvent("Open File",
                    MediaCategory.toCategoryMap("Open File",
                            activity.mSelectedResource.getDisplayName()));

            // An active item shows the favorite spinner in place of the star. Otherwise the star
            // is removed with GONE while shared resources are viewed, and is shown yellow or plain
            // according to isChecked.
            if (activity.mSelectedResource.isActive()) {
                activity.mFavoriteIcon.setVisibility(View.INVISIBLE);
                activity.mFavoriteProgress.setVisibility(View.VISIBLE);
            } else {
                activity.mFavoriteIcon.setVisibility(ViewPhotoActivity.sIsViewingSharedResources ? View.GONE : View.VISIBLE);
                activity.mFavoriteProgress.setVisibility(View.GONE);
                activity.mFavoriteIcon.setImageResource(activity.mSelectedResource.isChecked() ? R.drawable.ic_action_star_10_yellow
                        : R.drawable.ic_action_star_0_holo_dark);
            }

            // A downloaded file gets the green tick. Otherwise the spinner appears only while a
            // download is still running (not transferred, timed out or paused), and the download
            // icon is set in both cases, kept INVISIBLE while the spinner shows.
            if (ByteFormatter.isFileDownloaded(activity.mSelectedResource)) {
                activity.mDownloadStatusIcon.setVisibility(View.VISIBLE);
                activity.mDownloadProgress.setVisibility(View.GONE);
                activity.mDownloadStatusIcon.setImageResource(R.drawable.ic_action_tick_green);
            } else {
                if (activity.mSelectedResource.isDownloading()
                        && !activity.mSelectedResource.isTransferred()
                        && !activity.mSelectedResource.isTimedOut()
                        && !activity.mSelectedResource.isPaused()) {
                    activity.mDownloadStatusIcon.setVisibility(View.INVISIBLE);
                    activity.mDownloadProgress.setVisibility(View.VISIBLE);
                } else {
                    activity.mDownloadStatusIcon.setVisibility(View.VISIBLE);
                    activity.mDownloadProgress.setVisibility(View.GONE);
                }

                activity.mDownloadStatusIcon.setImageResource(R.drawable.ic_action_download_holo_dark);
            }
        }
    }

    public final void onNothingSelected(AdapterView adapterview) {
    }
}
