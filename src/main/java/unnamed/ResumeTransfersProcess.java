/*
 * Local task that registers the stored transfers with TransferManager, downloads first and then
 * uploads, and resumes through the activity those that had timed out. It does nothing while
 * DatabaseManager has no current homebase.
 */
package unnamed;

import com.galririx.ui.activities.BaseActivity;

import java.util.List;

public final class ResumeTransfersProcess extends LocalTask {
    final BaseActivity activity;

    public ResumeTransfersProcess(BaseActivity activity) {
        super();
        this.activity = activity;
        this.mPriority = 1;
    }

    private void resumeDownloads() {
        activity.mLogger.debug("Resuming download!");
        final List<TransferItem> downloads = DatabaseManager.getPendingTransferResources();
        for (TransferItem transfer : downloads) {
            TransferManager.getInstance().addTransfer(transfer);
            // Only timed-out transfers are restarted; marking them selected sets the flag that
            // SpaceCheckTask reads to skip its verification dialog and its no-space toast.
            if (transfer.isTimedOut()) {
                transfer.setSelected(true);
                activity.resumeDownload(transfer);
            }
        }
    }

    private void resumeUploads() {
        activity.mLogger.debug("Resuming uploads!");
        final List<LocalFileResource> uploads = DatabaseManager.getFileUploads();
        for (LocalFileResource upload : uploads) {
            TransferManager.getInstance().addTransfer(upload);
            if (upload.isTimedOut()) {
                upload.setSelected(true);
                activity.resumeUpload(upload);
            }
        }
    }

    protected void process() {
        if (DatabaseManager.getCurrentHomebase() != null) {
            resumeDownloads();
            resumeUploads();
        }
    }
}
