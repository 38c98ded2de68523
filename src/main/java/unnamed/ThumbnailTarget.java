/*
 * Per-ImageView download listener that is also the Runnable it posts to loader.handler, so
 * callbacks only record state and view changes happen in run. Callbacks set bitmap, retry and
 * retryTask. run then either restarts a busy task with fresh listeners or shows the bitmap or
 * default resource and hides the progress bar. Successful responses touch the view only while its
 * tag still equals the task, so a view reused for another item ignores late results. An
 * incorrectDbVersion error resets sync state and both task collections instead of updating the
 * view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.BaseActivity;

class ThumbnailTarget implements ResponseListener,Runnable {
    private Bitmap bitmap;
    ImageView imageView;
    private ProgressBar progressBar;
    /**
     * -1 means no default image; every fallback in this class checks for it.
     */
    int defaultResId=-1;
    /**
     * Set only for thumbnailServiceBusy errors and cleared by success or timeout; run re-executes
     * retryTask while it holds.
     */
    private boolean retry;
    private FileDownloadRequest retryTask;
    private boolean active;
    private ImageCache loader;

    public ThumbnailTarget(ImageCache loader, ImageView imageView, ProgressBar progressBar, int defaultResId){
        this.loader = loader;
        this.active = true;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.defaultResId = defaultResId;
    }

    @Override
    public void error(int requestCode,Response response) {
        switch (ResponseType.fromClass(response.getClass())) {
            case GetThumbnailResponse:

                P2PTransferRequest thumbnailResponse = (P2PTransferRequest) response;
                FileDownloadRequest task = null;
                // Key shapes match ThumbnailListener, but here the removed runningTasks value is
                // kept. task therefore stays null when the key was absent or the error was busy,
                // which skips the database-version check below.
                if (thumbnailResponse.errorCode != ServerErrorCode.thumbnailServiceBusy) {
                    TransferItem originalItem = thumbnailResponse.getTarget();
                    if (originalItem instanceof ItemWrapper) {
                        ItemWrapper wrapped = (ItemWrapper) originalItem;
                        originalItem = wrapped.getWrapped();
                        if (originalItem instanceof ResourceRecord) {
                            ResourceRecord item = (ResourceRecord) originalItem;
                            String taskKey = item.getLastAccess() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString();
                            task = (FileDownloadRequest) loader.runningTasks.remove(taskKey);
                            loader.loadingKeys.add(taskKey);
                        } else if (originalItem instanceof MediaFile) {
                            MediaFile item = (MediaFile)originalItem;
                            String taskKey = item.getMessageId() + "_" + item.getAttachmentId() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString();
                            task = (FileDownloadRequest) loader.runningTasks.remove(taskKey);
                            loader.loadingKeys.add(taskKey);
                        } else {
                            String taskKey = originalItem.getKey() + thumbnailResponse.getThumbType().toString();
                            task = (FileDownloadRequest) loader.runningTasks.remove(taskKey);
                            loader.loadingKeys.add(taskKey);
                        }
                    }
                }
                // Busy keeps the response's task for run to restart; any other error clears the
                // retry.
                if (thumbnailResponse.errorCode == ServerErrorCode.thumbnailServiceBusy) {
                    retry = true;
                    retryTask = thumbnailResponse.getTask();
                } else {
                    retry = false;
                    retryTask = null;
                }
                // incorrectDbVersion clears the homebase sync position and state, notifies the
                // application, and empties runningTasks and loadingKeys. It may finish the hosting
                // BaseActivity, and it returns without posting, so the view is left as is.
                if (task != null && response.errorCode != null){
                    switch ((ServerErrorCode) response.errorCode) {
                        case incorrectDbVersion:
                        loader.log.debug("Incorrect DB version error received in get thumbnail.");
                        AppPreferences.clearHbSyncPosition();
                        DatabaseManager.clearHomebaseState();
                        GalririxApplication.getInstance().notifyRemoteStatusChanged();
                        GalririxApplication.getInstance().notifyNetworkReset();
                        loader.runningTasks.clear();
                        loader.loadingKeys.clear();
                        loader.log.info(imageView.getContext().toString());
                        if (imageView.getContext() instanceof BaseActivity) {
                            BaseActivity c = (BaseActivity) imageView.getContext();
                            if (c.shouldFinishOnDBVersionChangedError()) {
                                c.finish();
                            }
                        }
                        return;
                        default:
                        break;
                    }
                }
                // run on the handler then restarts a busy task, or shows any earlier bitmap or the
                // default image.
                loader.handler.post(this);
                break;
        }
    }

    @Override
    public void onResponseReceived(int requestCode, Response response) {
        switch (ResponseType.fromClass(response.getClass())) {
            case GetThumbnailResponse : {
                P2PTransferRequest thumbnailResponse = (P2PTransferRequest) response;
                FileDownloadRequest task = thumbnailResponse.getTask();
                thumbnailResponse.getCacheKey();
                // A response ends any pending retry, so run shows the result instead of
                // restarting.
                retry = false;
                retryTask = null;
                loader.log.info("Task "+task.toString()+" received");
                TransferItem originalItem = thumbnailResponse.getTarget();
                if (originalItem instanceof ItemWrapper) {
                    originalItem = ((ItemWrapper) originalItem).getWrapped();
                    if (originalItem instanceof ResourceRecord) {
                        ResourceRecord item = (ResourceRecord) originalItem;
                        loader.runningTasks.remove(item.getLastAccess() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString());
                    } else if (originalItem instanceof MediaFile) {
                        MediaFile item = (MediaFile) originalItem;
                        loader.runningTasks.remove(item.getMessageId() + "_" + item.getAttachmentId() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString());
                    } else
                        loader.runningTasks.remove(originalItem.getKey() + thumbnailResponse.getThumbType().toString());
                }
                byte []thumb = thumbnailResponse.getPayload();
                Throwable exception = thumbnailResponse.exception;
                // only update the view if it still waits for this task
                if (task.equals(imageView.getTag()) && task.isRunning()) {
                    // An empty or missing payload, or an exception, falls back to the default
                    // image via DefaultResourceSetter. With no default set, the view is untouched
                    // and this target is not posted, so the progress bar stays.
                    if (thumb == null || thumb.length == 0 || exception != null) {
                        if (defaultResId != -1) {
                            loader.log.info("Task "+task.toString()+" setting default resource id");
                            loader.handler.post(new DefaultResourceSetter(this));
                        }
                        if (exception != null) {
                            loader.log.info("Image download error CAUSE : "+exception.getMessage());
                        }
                    } else {
                        // scale this down to the requested size
                        FileDownloadRequest task2 = thumbnailResponse.getTask();
                        loader.log.info("Task "+task.toString()+" creating bitmap ");
                        // If scaling returns null, run shows the default image instead.
                        bitmap = loader.scaleBitmap(thumb, task2.getThumbType(), task2.getWidth(), task2.getHeight());
                        loader.handler.post(this);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void run() {
        if (active) {
            // retryTask's listeners are replaced with this target and a new ThumbnailListener
            // before restarting, so a retry does not stack callbacks from earlier runs.
            if (retry && retryTask!=null) {
                // reprocess the task
                retryTask.resetResponse();
                retryTask.clearListeners();
                retryTask.addListener(this);
                retryTask.addListener(new ThumbnailListener(loader));
                retryTask.startRunning();
                retryTask.executeTaskAsync();
                loader.log.info("111 Received. Retrying.");

            } else {
                if (bitmap != null) {
                    loader.log.info("Set thumbnail to image view : ("+bitmap.getWidth()+","+bitmap.getHeight()+")");
                    imageView.setImageBitmap(bitmap);
                    // Clearing the tag means a later response for the same task no longer passes
                    // the tag check in onResponseReceived.
                    imageView.setTag(null);
                } else if (defaultResId != -1){
                    imageView.setImageResource(defaultResId);
                }
                if (progressBar != null) {
                    // The progress bar stays visible while a retry is flagged.
                    if (!retry) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void timeout(int requestCode,Response response) {
        switch (ResponseType.fromClass(response.getClass())) {
            case GetThumbnailResponse : {
                P2PTransferRequest thumbnailResponse = (P2PTransferRequest) response;
                retry = false;
                retryTask = null;
                TransferItem originalItem = thumbnailResponse.getTarget();
                if (originalItem instanceof ItemWrapper) {
                    originalItem = ((ItemWrapper) originalItem).getWrapped();
                    if (originalItem instanceof ResourceRecord) {
                        ResourceRecord item = (ResourceRecord) originalItem;
                        String taskKey = item.getLastAccess() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString();
                        loader.runningTasks.remove(taskKey);
                    } else if (originalItem instanceof MediaFile) {
                        MediaFile item = (MediaFile) originalItem;
                        String taskKey = item.getMessageId() + "_" + item.getAttachmentId() + "_" + item.getKey() + thumbnailResponse.getThumbType().toString();
                        loader.runningTasks.remove(taskKey);
                    } else {
                        String taskKey = originalItem.getKey() + thumbnailResponse.getThumbType().toString();
                        loader.runningTasks.remove(taskKey);
                    }
                }
                break;
            }
        }
    }
}
