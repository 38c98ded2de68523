/*
 * Checks on a background thread whether storage can hold a transfer, then on the UI thread either
 * schedules the download or handles the shortage. A progress dialog is shown only for a resource
 * not marked selected, and only when none is already showing. isDialogStartedForVerification
 * records that this task opened the dialog, so only that dialog is closed when the result arrives.
 * The selected flag is cleared at the end, so each marking applies to one run only.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.BaseActivity;

import java.io.IOException;

public final class SpaceCheckTask extends AsyncTask<TransferItem, String, StorageAvailability> {
    final BaseActivity activity;
    private Context mContext;
    private boolean isDialogStartedForVerification;
    private TransferItem theResource;

    private SpaceCheckTask(final BaseActivity activity, final Context ctx, final TransferItem transferItem) {
        super();
        this.activity = activity;
        this.theResource = transferItem;
        this.mContext = ctx;
    }

    public SpaceCheckTask(BaseActivity activity, Context ctx, TransferItem transferItem, HideProgressRunnable hideProgressRunnable) {
        this(activity, ctx, transferItem);
    }

    protected StorageAvailability doInBackground(TransferItem... params) {
        // The item passed to execute replaces the constructor's item; onPreExecute has already run
        // against the constructor's item.
        theResource = params[0];
        return BaseActivity._calculateSpaceForResource(theResource);
    }

    protected void onPostExecute(StorageAvailability result) {
        // Closes the dialog only if this task opened it; a selected resource never had one opened
        // here.
        if (!theResource.isSelected() && isDialogStartedForVerification) {
            TaskProgressDialog.dismissInstance();
            isDialogStartedForVerification = false;
        }

        switch (result) {
            case SPACE_AVAILABLE:
                activity.scheduleDownload(theResource);
                break;
            case NO_SPACE_AVAILABLE:
                try {
                    // A partly written local file, with a size above 0, is kept and the transfer
                    // is paused; a size of 0 leaves the state as it is. An IOException resets the
                    // transfer instead.
                    if (theResource.measureLocalFile() > 0) {
                        theResource.markPaused();
                    }
                } catch (IOException ex) {
                   activity.mLogger
                            .debug("No space available for downloading & file could not be created - clearing the resource state(currently has state downloading)!");
                    theResource.resetTransfer();
                }

                if (!theResource.isSelected()) {
                    if (!isDialogStartedForVerification) {
                        // Also closes a dialog opened elsewhere; a dialog this task opened was
                        // already closed above, so no dialog stays behind the toast.
                        TaskProgressDialog.dismissInstance();
                    }
                    Toast.makeText(GalririxApplication.getInstance(), activity.getString(R.string.not_enough_space_goto_settings), Toast.LENGTH_LONG)
                            .show();
                }
                activity.onDownloadCouldNotBeScheduled(theResource);
                break;
        }
        theResource.setSelected(false);
    }

    protected void onPreExecute() {
        if (!theResource.isSelected()) {
            if (!TaskProgressDialog.getInstance(mContext).isShowing()) {
                TaskProgressDialog localTaskProgressDialog = TaskProgressDialog.getInstance(mContext);
                localTaskProgressDialog.setMessage(mContext.getString(R.string.verifying_space));

                localTaskProgressDialog.setCancelable(false);
                localTaskProgressDialog.show();
                isDialogStartedForVerification = true;
            }
        }
    }
}
