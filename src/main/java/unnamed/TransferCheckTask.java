/*
 * Runnable that checks one transfer. It may show a completion notification, with a delayed handler
 * message when vibrate is on. Separately, it dismisses the progress dialog if this transfer is the
 * one being streamed.
 */
package unnamed;

import com.galririx.state.GalririxApplication;

public final class TransferCheckTask implements Runnable {

    private GalririxApplication application;
    private TransferItem transfer;

    public TransferCheckTask(GalririxApplication application, TransferItem transfer) {
        this.application = application;
        this.transfer = transfer;
    }

    @Override
    public final void run() {
        // Notifies only for a transferred, not yet finished item that is not set to auto-play.
        if (transfer != null && this.transfer.isTransferred() && !transfer.isFinished() && GalririxApplication.getAutoPlayResourceId() != transfer.getKey()) {
            application.showTransferNotification(transfer);
            if (AppPreferences.isNotifyVibrate()) {
                // Message 22 is removed before being resent one second later, so several
                // completions within that second produce a single delayed message.
                GalririxApplication.getHandler(application).removeMessages(22);
                GalririxApplication.getHandler(application).sendEmptyMessageDelayed(22, 1000L);
            }
        }
        if (transfer != null && transfer.getKey() == GalririxApplication.getStreamingResourceId()) {
            TaskProgressDialog.dismissInstance();
        }
    }
}
