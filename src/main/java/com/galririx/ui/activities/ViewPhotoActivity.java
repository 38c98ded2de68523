/*
 * Shows a list of photos full screen in a swipeable gallery, with a fading header of actions to
 * share, favorite, download, upload to Facebook and run a slideshow. The list is handed over
 * beforehand through the static setResourcesToView. onCreate finishes at once when no file id
 * arrives in the intent, when the list is null or empty, or when the adapter holds no items.
 * Favorite and download requests run asynchronously, and their results come back through
 * onResponseReceived, error and timeout. Those callbacks update the item and refresh the header
 * icons on the UI thread, but only when the item is the one currently selected. The slideshow is a
 * chain of delayed handler messages that re-post themselves every five seconds until they are
 * toggled off, stopped by onPause, or replaced by a key press.
 */
package com.galririx.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.CustomGallery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import unnamed.Analytics;
import unnamed.ByteFormatter;
import unnamed.Direction;
import unnamed.FacebookShare;
import unnamed.FacebookUploadClickListener;
import unnamed.PhotoFavoriteClickListener;
import unnamed.FavoriteUpdateRequest;
import unnamed.FileDownloadTask;
import unnamed.HeaderToggleListener;
import unnamed.HideHeaderAnimListener;
import unnamed.LibraryItem;
import unnamed.Logger2;
import unnamed.AuthListener;
import unnamed.MediaCategory;
import unnamed.MediaFile;
import unnamed.NotifyAdapterRunnable;
import unnamed.PhotoPagerAdapter;
import unnamed.Response;
import unnamed.ResponseType;
import unnamed.ResourceSelectedListener;
import unnamed.SlideshowToggleListener;
import unnamed.ShareClickListener;
import unnamed.ShowHeaderAnimListener;
import unnamed.StatusResponse;
import unnamed.SyncState;
import unnamed.TaskProgressDialog;
import unnamed.TransferItem;
import unnamed.TransferKeyPredicate;
import unnamed.TransferManager;
import unnamed.UploadToFacebookRunnable;
import unnamed.UpdateDownloadStatusRunnable;
import unnamed.UpdateFavoriteIconRunnable;
import unnamed.AlertDialogs;
import unnamed.DownloadPictureClickListener;
import unnamed.SessionEvents;

/**
 * Registers itself as an AuthListener only while a Facebook login is pending, and onDestroy
 * removes it again.
 */
@SuppressWarnings({ "deprecation" }) public class ViewPhotoActivity extends BaseActivity implements AuthListener {
    private static final int DIRECTION_NEXT = 1;
    private static final int DIRECTION_PREVIOUS = -1;
    private static final int FIVE_SECONDS = 5000;
    // Set by setResourcesToView from the type of the first list entry; when true, onCreate hides
    // the share and favorite icons.
    public static boolean sIsViewingSharedResources = false;
    // Static so the list is handed over before this screen starts; it is shared by every instance
    // and read in onCreate to build the adapter.
    @SuppressWarnings("rawtypes") private static List sResources;
    
    public PhotoPagerAdapter mAdapter;
    public ProgressBar mDownloadProgress, mFavoriteProgress;
    public ImageView mDownloadStatusIcon, mFavoriteIcon;
    public View mHeaderView;
    // Holds the state that toggleHeaderVisibility flips; onCreate sets it to true while it shows
    // the header.
    public boolean mHeaderViewVisible = false;
    // Starts at -1; displayPicture treats it as the current gallery position when stepping.
    public int mSelectedResourceIndex = -1;
    // mSelectedResource is matched by key in updateDownloadStatus and updateFavoriteStatus;
    // mToUploadResource supplies the key sent to the Facebook description screen.
    public TransferItem mSelectedResource, mToUploadResource;
    public Direction mCurrentViewingDirection = Direction.NEXT;
    
    
    private CustomGallery mGallery;
    private ImageView mFacebookIcon, mSlideshowIcon, mShareIcon;
    private boolean shouldUploadToFacebook = false;
    // File key from the "selected_file" extra, where -1 means none was passed.
    private long mInitialResourceId;
    // True while a slideshow step message is queued; toggleSlideshow and onPause clear it.
    private boolean mIsSlideshowRunning;
    private TransferKeyPredicate mImageResourceFilter;
    private Logger2 mLogger = Logger2.getInstance("UI." + getClass().getSimpleName());
    
    @Override
    public boolean shouldFinishOnDBVersionChangedError() { return true; }
    
    // Steps the gallery one place and wraps at both ends. With 5 items, index 4 moving forward
    // goes to 0, and index 0 moving back goes to 4. Any positive direction counts as forward, and
    // zero or negative counts as backward.
    private void displayPicture(int direction) {
        if (direction > 0) {
            int newPosition = (mSelectedResourceIndex == mAdapter.getCount() - 1) ? 0 : mSelectedResourceIndex + 1;
            mGallery.setSelection(newPosition);
        } else {
            int newPosition = (mSelectedResourceIndex == 0) ? mAdapter.getCount() - 1 : mSelectedResourceIndex - 1;
            mGallery.setSelection(newPosition);
        }
    }

    // Starts a download only when external storage is mounted and the file is not already there.
    // If storage is missing it shows a toast; if the file already exists it does nothing.
    public final void downloadCurrentPicture() {
        if (ByteFormatter.isExternalStorageMounted(true)) {
            if (!ByteFormatter.isFileDownloaded(mSelectedResource)) {
                onStartPictureDownload(mSelectedResource);
            }
        } else {
            Toast.makeText(this, getString(R.string.sd_card_not_mounted), Toast.LENGTH_SHORT).show();
        }
    }
    
    private Animation.AnimationListener getFadeInAnimationListener() {
        return new ShowHeaderAnimListener(this);
    }
    
    private Animation.AnimationListener getFadeOutAnimationListener() {
        return new HideHeaderAnimListener(this);
    }

    private AdapterView.OnItemSelectedListener getGalleryItemSelectedListener() {
        return new ResourceSelectedListener(this);
    }

    private AdapterView.OnItemClickListener getShowHideToolbarListener() {
        return new HeaderToggleListener(this);
    }
    
    // Restores the favorite icon for each item of the failed request and reports it by name. With
    // several items only the last name seen is shown, and with an empty map the name is empty.
    private void handleMarkAsFavoriteFailure(StatusResponse response) {
        Map<TransferItem, Boolean> updateInfo = response.getParams();
        String resourceName = "";
        Set<TransferItem> keySet = updateInfo.keySet();
        for (TransferItem resource : keySet) {
            updateFavoriteStatus(resource);
            resourceName = resource.getDisplayName();
        }
        GalririxApplication.getInstance().notifyPeersChanged();
        ByteFormatter.showMessage(GalririxApplication.getInstance(), GalririxApplication.getInstance().getHandler(), String.format(getString(R.string.resource_could_not_be_updated), resourceName));
    }
    
    // Asks for the opposite of the item's current checked state. The item itself is not changed
    // here: onResponseReceived applies the result, and handleMarkAsFavoriteFailure restores the
    // icon on error or timeout.
    public final void markFavorite(TransferItem resource) {
        Map<TransferItem, Boolean> updateInfo = new HashMap<TransferItem, Boolean>();
        updateInfo.put(resource, !resource.isChecked());
        FavoriteUpdateRequest request = new FavoriteUpdateRequest(updateInfo);
        request.addListener(this);
        request.executeTaskAsync();
    }

    // If no transfer is running, the download starts directly. Otherwise the outcome depends on
    // the item. Transferred but missing on disk restarts the download and logs it. Transferred and
    // present says already downloaded, paused says already in queue, and anything else keeps the
    // already-downloading text. These last three cases then refresh the download icon.
    private void onStartPictureDownload(TransferItem resource) {
        TransferManager transferManager = TransferManager.getInstance();
        if (!transferManager.isDownloading(resource)) {
            startDownload(resource);
        } else {
            int toastResourceId = R.string.already_downloading;
            if (resource.isTransferred()) {
                if (!ByteFormatter.isFileDownloaded(resource)) {
                    startDownload(resource);
                    Analytics.logEvent("Download File", MediaCategory.toCategoryMap("Download File", resource.getDisplayName()));
                    // The start toast is left out while a Facebook upload waits on this download.
                    if (!shouldUploadToFacebook) { Toast.makeText(this, String.format(getString(R.string.start_download), resource.getDisplayName()), Toast.LENGTH_SHORT).show(); }
                    return;
                } else {
                    toastResourceId = R.string.already_downloaded;
                }
            } else if (resource.isPaused()) {
                toastResourceId = R.string.already_in_queue;
            }
            Toast.makeText(this, String.format(this.getString(toastResourceId), resource.getName()), Toast.LENGTH_LONG).show();
            updateDownloadStatus(resource);
        }
    }
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void setResourcesToView(List resources) {
        // Stores the list even when it is null or empty. The shared flag is only recomputed for a
        // non-empty list, so an empty list keeps the previous value.
        sResources = resources;
        if (resources != null && sResources.size() > 0) {
            sIsViewingSharedResources = sResources.get(0) instanceof MediaFile;
        }
    }
    
    // Opens the message screen for the single selected file key with request code 3. The random
    // context id is not kept here, and the result reaches onActivityResult, which forwards it to
    // FacebookShare.
    public final void startShare(TransferItem selected) {
        int contextId = new Random().nextInt();
        Intent intent = new Intent(this, SendMessageActivity.class);
        intent.putExtra("selected_file", new long[] { selected.getKey() });
        intent.putExtra("context_id", contextId);
        intent.putExtra("hide_more_button", true);
        startActivityForResult(intent, 3);
    }
    
    public final void toggleHeaderVisibility() {
        // The flag is flipped before the animation starts, so it holds the target state; the show
        // or hide listener chosen here acts when the fade ends.
        mHeaderViewVisible = !mHeaderViewVisible;
        Animation animation;
        if (mHeaderViewVisible) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            mHeaderView.startAnimation(animation);
            animation.setAnimationListener(getFadeInAnimationListener());
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            mHeaderView.startAnimation(animation);
            animation.setAnimationListener(getFadeOutAnimationListener());
        }
    }
    
    public final void toggleSlideshow() {
        // Both step message kinds are removed in either branch, so at most one timer chain exists.
        // A new slideshow always runs forward, posting code 31 five seconds from now, and hides
        // the header first if it is showing.
        if (mIsSlideshowRunning) {
            handler.removeMessages(30);
            handler.removeMessages(31);
            mIsSlideshowRunning = false;
        } else {
            handler.removeMessages(30); handler.removeMessages(31);
            Message message = handler.obtainMessage();
            message.what = 31;
            handler.sendMessageDelayed(message, FIVE_SECONDS);
            mIsSlideshowRunning = true;
            
            if (mHeaderViewVisible) { toggleHeaderVisibility(); }
            
            Analytics.logEvent("Slideshow started", null);
        }
        updateSlideshowIcon();
    }

    // Only the selected item's header is redrawn, and results for other items are ignored here.
    // The work goes through runOnUiThread so it runs on the UI thread whatever thread calls.
    private void updateDownloadStatus(TransferItem resource) {
        if (mSelectedResource.getKey() == resource.getKey()) {
            runOnUiThread(new UpdateDownloadStatusRunnable(this));
        }
    }
    
    // Same key check as updateDownloadStatus, so a favorite result for an item no longer shown
    // leaves the header alone.
    private void updateFavoriteStatus(TransferItem resource) {
        if (mSelectedResource.getKey() == resource.getKey()) {
            runOnUiThread(new UpdateFavoriteIconRunnable(this, resource));
        }
    }
    
    private void updateSlideshowIcon() {
        mSlideshowIcon.setImageResource(mIsSlideshowRunning ? R.drawable.ic_action_playback_pause_holo_dark : R.drawable.ic_action_playback_play_holo_dark);
    }
    
    // If Facebook is not authorized yet, registers for auth events and starts login; onAuthSucceed
    // calls this method again so the upload resumes. Otherwise it opens the description screen for
    // mToUploadResource and toggles the header.
    public final void uploadDownloadedPicToFacebook() {
        FacebookShare instance = FacebookShare.getInstance();
        if (instance.isAuthenticated()) {
            Intent intent = new Intent(this, FacebookShareDescriptionActivity.class);
            intent.putExtra("resource_id", mToUploadResource.getKey());
            startActivity(intent);
            toggleHeaderVisibility();
        } else {
            SessionEvents.addAuthListener(this);
            instance.authorize(this);
        }
    }
    
    private void uploadToFacebook() { uploadDownloadedPicToFacebook(); }
    
    // Runs after the base class. A failed favorite update restores the icon. A failed download
    // refreshes the download icon and, if a Facebook upload was waiting on it, cancels that
    // upload, closes the progress dialog and explains why.
    @Override
    public void error(final int requestId, final Response response) {
        super.error(requestId, response);
        final ResponseType responseType = ResponseType.fromClass(response.getClass());
        switch (responseType) {
            case MarkFavoriteResponse: handleMarkAsFavoriteFailure((StatusResponse) response); break;
            case FileDownloadResponse:
                TransferItem resource = ((FileDownloadTask) response).getTarget();
                updateDownloadStatus(resource);
                if (shouldUploadToFacebook) {
                    shouldUploadToFacebook = false;
                    TaskProgressDialog.dismissInstance();
                    AlertDialogs.showMessage(this, handler, R.string.high_resolution_not_downloaded, R.string.missing_photo);
                }
                break;
            default:
                break;
        }
    }
    
    // Codes 30 and 31 are slideshow steps, backward and forward. Each shows the next picture and
    // re-posts the same code five seconds later, so the chain runs until the messages are removed.
    // Code 13 arrives through the handler registered with the application in onCreate. Other codes
    // go to the base class.
    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        switch (message.what) {
            case 13:
                toggleHeaderVisibility();
                ByteFormatter.showMessage(this, handler, getString(R.string.facebook_photo_not_authenticated));
                break;
            case 30: displayPicture(DIRECTION_PREVIOUS); handler.sendMessageDelayed(handler.obtainMessage(30), FIVE_SECONDS); break;
            case 31: displayPicture(DIRECTION_NEXT); handler.sendMessageDelayed(handler.obtainMessage(31), FIVE_SECONDS); break;
            case 32: runOnUiThread(new NotifyAdapterRunnable(this)); return handled;
            default: super.handleMessage(message); break;
        }
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        FacebookShare instance = FacebookShare.getInstance();
        instance.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onAuthFail(String errorMessage) { }

    @Override
    public void onAuthSucceed() {
        uploadDownloadedPicToFacebook();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration currentConfig = getResources().getConfiguration();
        mGallery.setOrientation(currentConfig.orientation);
    }
    
    // Leaves early with a message and finish() when no file id was passed, when the shared list is
    // null or empty, or when the adapter holds nothing. Otherwise it builds the header and selects
    // the requested file if the adapter finds it, leaving the gallery at its default position if
    // not. It then starts a two-second fade-out of the header.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        mInitialResourceId = intent.getLongExtra("selected_file", -1L);
        if (mInitialResourceId == -1L) {
            mLogger.debug("Invalid resource id: -1");
            ByteFormatter.showMessage(this, handler, getString(R.string.no_photos_to_view));
            finish();
        } else if (sResources == null || sResources.isEmpty()) {
            mLogger.debug("No resource to view");
            ByteFormatter.showMessage(this, handler, getString(R.string.no_photos_to_view));
            finish();
        } else {
            // Initialize the resource filter
            mImageResourceFilter = new TransferKeyPredicate();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Android requires window features to be requested before setContentView, so these
            // calls must stay in this order.
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
            setProgressBarVisibility(true);
            setContentView(R.layout.view_photo_fullscreen);

            mGallery = (CustomGallery) findViewById(R.id.view_photo_gallery);
            mHeaderView = findViewById(R.id.fullscreen_header);
            mHeaderView.setVisibility(View.VISIBLE);
            mHeaderViewVisible = true;
            mShareIcon = (ImageView) findViewById(R.id.share_icon);
            mShareIcon.setOnClickListener(new ShareClickListener(this));
            // Share and favorite actions are hidden when viewing shared files.
            mShareIcon.setVisibility(sIsViewingSharedResources ? View.GONE : View.VISIBLE);
            mFacebookIcon = (ImageView) findViewById(R.id.facebook_icon);
            mFacebookIcon.setOnClickListener(new FacebookUploadClickListener(this));
            mSlideshowIcon = (ImageView) findViewById(R.id.slideshow_icon);
            mSlideshowIcon.setOnClickListener(new SlideshowToggleListener(this));
            mDownloadStatusIcon = (ImageView) findViewById(R.id.download_icon);
            mDownloadStatusIcon.setOnClickListener(new DownloadPictureClickListener(this));
            mDownloadProgress = (ProgressBar) findViewById(R.id.download_progress);
            mFavoriteIcon = (ImageView) findViewById(R.id.favorite_icon);
            mFavoriteIcon.setOnClickListener(new PhotoFavoriteClickListener(this));
            mFavoriteIcon.setVisibility(sIsViewingSharedResources ? View.GONE : View.VISIBLE);
            mFavoriteProgress = (ProgressBar) findViewById(R.id.favorite_progress);
            
            // The adapter decides what is shown from the list and the key filter, which is why its
            // count is checked again here.
            mAdapter = new PhotoPagerAdapter(sResources, mImageResourceFilter, this);
            if (mAdapter.getCount() == 0) {
                mLogger.debug("Invalid resource id: -1");
                ByteFormatter.showMessage(this, handler, getString(R.string.no_photos_to_view));
                finish();
                return;
            }
            
            mGallery.setAdapter(mAdapter);
            // A result of -1 means the id is not among the adapter's items, and then no selection
            // is set.
            int selectedIndex = mAdapter.getPositionById(mInitialResourceId);
            if (selectedIndex != -1) {
                mGallery.setSelection(selectedIndex);
            }
            mGallery.setOnItemClickListener(getShowHideToolbarListener());
            mGallery.setOnItemSelectedListener(getGalleryItemSelectedListener());
            
            // Hide header after short delay
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out_2sec);
            mHeaderView.startAnimation(animation);
            animation.setAnimationListener(getFadeOutAnimationListener());
            // Lets the application deliver message 13 to this handler, which handleMessage answers
            // by toggling the header and telling the user Facebook is not authenticated.
            GalririxApplication.getInstance().registerHandler(13, handler);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the auth listener that uploadDownloadedPicToFacebook may have added.
        SessionEvents.removeAuthListener(this);
    }
    
    @Override
    protected void onDownloadScheduled(TransferItem resource) {
        mDownloadProgress.setVisibility(View.VISIBLE);
        mDownloadProgress.invalidate();
        mDownloadStatusIcon.setVisibility(View.INVISIBLE);
        mDownloadStatusIcon.invalidate();
        Analytics.logEvent("Download File", MediaCategory.toCategoryMap("Download File", resource.getDisplayName()));
        if (!shouldUploadToFacebook) { Toast.makeText(this, String.format(getString(R.string.start_download), resource.getDisplayName()), Toast.LENGTH_SHORT).show(); }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean keyPressed = true;
        if (keyCode == 22) {
            displayPicture(DIRECTION_NEXT);
        } else if (keyCode == 21) {
            displayPicture(DIRECTION_PREVIOUS);
        } else if (keyCode == 42) {
            handler.removeMessages(30); handler.removeMessages(31);
            displayPicture(DIRECTION_NEXT);
            Message message = handler.obtainMessage();
            message.what = 31;
            handler.sendMessageDelayed(message, FIVE_SECONDS);
            mIsSlideshowRunning = true;
            updateSlideshowIcon();
            keyPressed = super.onKeyUp(keyCode, event);
        } else if (keyCode == 44) {
            handler.removeMessages(30); handler.removeMessages(31);
            displayPicture(DIRECTION_PREVIOUS);
            Message message = handler.obtainMessage();
            message.what = 30;
            handler.sendMessageDelayed(message, FIVE_SECONDS);
            mIsSlideshowRunning = true;
            updateSlideshowIcon();
            keyPressed = super.onKeyUp(keyCode, event);
        } else {
            keyPressed = super.onKeyUp(keyCode, event);
        }
        return keyPressed;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(30); handler.removeMessages(31);
        mIsSlideshowRunning = false;
        updateSlideshowIcon();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponseReceived(int requestId, Response response) {
        // A favorite result stores each new checked state from the request map and clears the
        // active flag. It then either marks a library item Updated and persists it, or calls
        // onFinished, and refreshes the icon and notifies peers. A download result lets the base
        // class act first and refreshes the download icon. If a Facebook upload was waiting, it
        // closes the progress dialog and posts the upload.
        final ResponseType responseType = ResponseType.fromClass(response.getClass());
        switch (responseType) {
            case MarkFavoriteResponse:
                Map<TransferItem, Boolean> updateInfo = ((StatusResponse) response).getParams();
                Set<TransferItem> resources = updateInfo.keySet();
                for (TransferItem resource : resources) {
                    resource.setChecked((boolean) updateInfo.get(resource));
                    resource.setActive(false);
                    if (resource instanceof LibraryItem) {
                        ((LibraryItem) resource).setSyncState(SyncState.Updated);
                        ((LibraryItem) resource).persistIfUpdated();
                    } else {
                        resource.onFinished();
                    }
                    updateFavoriteStatus(resource);
                }
                GalririxApplication galririxApp = GalririxApplication.getInstance();
                galririxApp.notifyPeersChanged();
                break;

            case FileDownloadResponse:
                super.onResponseReceived(requestId, response);
                TransferItem resource = ((FileDownloadTask) response).getTarget();
                updateDownloadStatus(resource);
                if (shouldUploadToFacebook) {
                    shouldUploadToFacebook = false;
                    try {
                        TaskProgressDialog.dismissInstance();
                    } catch (Exception e) { e.printStackTrace(); }
                    handler.post(new UploadToFacebookRunnable(this));
                }
                break;
                
            default:
                break;
        }
        
    }
    
    @Override
    protected boolean shouldDisplayCompletedToast() {
        return !shouldUploadToFacebook;
    }
    
    @Override
    public void timeout(int requestId, Response response){
        super.timeout(requestId, response);
        final ResponseType responseType = ResponseType.fromClass(response.getClass());
        switch (responseType) {
            case MarkFavoriteResponse: handleMarkAsFavoriteFailure((StatusResponse) response); break;
            case FileDownloadResponse:
                TransferItem resource = ((FileDownloadTask) response).getTarget();
                updateDownloadStatus(resource);
                if (shouldUploadToFacebook) {
                    shouldUploadToFacebook = false;
                    TaskProgressDialog.dismissInstance();
                    AlertDialogs.showMessage(this, handler, R.string.high_resolution_not_downloaded, R.string.missing_photo);
                }
                break;
            default:
                break;
        }
    }
 }
