/*
 * Shows transfer progress as ongoing status-bar notifications, one per transfer key. The first
 * progress callback creates the notification and caches it in a NotificationHolder in the
 * application's notification map. Later callbacks re-post it only when the percentage has moved
 * far enough. Finishing cancels the notification and drops the map entry. Starting is ignored, and
 * progress while signed out clears every notification.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.MainActivity;

public final class TransferNotificationListener implements TransferListener {

    private GalririxApplication application;

    public TransferNotificationListener(GalririxApplication application) {
        this.application = application;
    }

    @Override
    public final void onTransferStarted(TransferItem transfer) {
    }

    @Override
    public final void onTransferProgress(TransferItem transfer) {
        if (!GalririxApplication.isSignedIn()) {
            this.application.clearAllNotifications();
            return;
        }
        // Only unfinished, unpaused transfers qualify, and each direction also needs its progress
        // preference turned on. For example, a download with download progress notifications off
        // shows nothing.
        if (transfer != null && !transfer.isTransferred() && !transfer.isPaused() &&
            (!transfer.isDownloading() || AppPreferences.isNotifyDownloadProgress()) &&
            (!transfer.isUploading() || AppPreferences.isNotifyUploadProgress())
        ) {
            Notification notification = null;
            NotificationHolder lastNotif = (NotificationHolder) GalririxApplication.getNotifications(this.application).get(transfer.getKey());
            if (lastNotif != null) {
                notification = lastNotif.notification;
            }
            if (notification == null) {
                // Each transfer gets its own data URI so its PendingIntent is not matched to
                // another transfer's. Extras play no part in PendingIntent matching when the
                // request code is the same 0.
                Intent intent = new Intent(this.application, MainActivity.class);
                intent.putExtra("open_queue_screen", true);
                intent.putExtra("resource_id", transfer.getKey());
                intent.setData(Uri.parse("galririx://queue/" + transfer.getKey()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Long when = System.currentTimeMillis();
                transfer.getKey();
                int iconid = transfer.isDownloading() ? R.drawable.icon_download_completed : R.drawable.icon_upload_completed;
                notification = new Notification(iconid, transfer.getDisplayName(), when);
                notification.contentIntent = PendingIntent.getActivity(this.application.getApplicationContext(), 0, intent, 0);
                // The ongoing and no-clear flags stop the user from dismissing the notification
                // while the transfer runs.
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notification.contentView = new RemoteViews(this.application.getApplicationContext().getPackageName(), R.layout.notification_progress_layout);
                notification.contentView.setImageViewResource(R.id.notif_progress_icon, iconid);
                notification.contentView.setTextViewText(
                    R.id.notif_progress_text,
                    String.format(this.application.getString(transfer.isDownloading()? R.string.notif_download_in_progress : R.string.notif_upload_in_progress), transfer.getDisplayName())
                );
                // The bar starts empty, with pendingCount as its maximum.
                notification.contentView.setProgressBar(R.id.notif_progress_progress, transfer.getPendingCount(), 0, false);
                NotificationHolder holder = new NotificationHolder();
                // Uploads are marked pinned. A timestamp of 0 means no percentage has been shown
                // yet.
                holder.pinned = (transfer.isDownloading() == false);
                holder.notification = notification;
                holder.timestamp = 0L;
                GalririxApplication.getNotifications(this.application).put(transfer.getKey(), holder);
            }
            // Read again because a new holder may just have been stored.
            lastNotif = (NotificationHolder) GalririxApplication.getNotifications(this.application).get(transfer.getKey());
            // The holder's timestamp field stores the last percentage shown, not a time.
            Long timeStamp = lastNotif.timestamp;
            // pendingCount must be nonzero, or the long division throws ArithmeticException. For
            // example, 45 of 100 gives 45.
            Long percent = 100L * transfer.getRemoteCount() / transfer.getPendingCount();
            // Refresh only in 5% steps, near the end, or when the transfer is complete
            if (timeStamp == 0 || percent >= timeStamp + 5L || percent >= 95L || transfer.getRemoteCount() == transfer.getPendingCount()) {
                // With 40 last shown, 43 is skipped and 45 is posted and stored. From 95 on, every
                // call posts, and while the stored value is still 0, every call posts too.
                notification.contentView.setProgressBar(R.id.notif_progress_progress, transfer.getPendingCount(), transfer.getRemoteCount(), false);
                // Notification ids are the transfer key offset by 5
                GalririxApplication.getNotificationManager(this.application).notify((int)(transfer.getKey() + 5L), notification);
                ((NotificationHolder) GalririxApplication.getNotifications(this.application).get(transfer.getKey())).timestamp = percent;
            }
        }
    }

    @Override
    public final void onTransferFinished(TransferItem transfer) {
        if (transfer != null) {
            // Uses the same key-plus-5 id as the progress notifications. A null transfer is
            // ignored.
            GalririxApplication.getNotificationManager(this.application).cancel((int)(5L + transfer.getKey()));
            GalririxApplication.getNotifications(this.application).remove(transfer.getKey());
        }
    }

}
