/*
 * Offers a menu of upload sources: the photo or video gallery, in-app photo or video capture, and
 * a file browser. It starts the chosen activity for a result and returns one file path to its
 * caller in the "selected_file" extra. onCreate hides options based on the "pick_photos_enabled"
 * and "pick_videos_enabled" extras and on camera presence. onClick launches the source with a
 * request code. onActivityResult maps each code to a way of reading the path, sets RESULT_OK only
 * when a non-empty path was found, and finishes. The progress dialog shown before a gallery pick
 * is dismissed when any result returns.
 */
package com.galririx.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.galririx.R;

import unnamed.ByteFormatter;
import unnamed.DeviceUtils;
import unnamed.Logger2;
import unnamed.TaskProgressDialog;

/**
 * Displays a simple menu layout to pick the upload option. The user can select between image or video gallery
 * or camera capture
 */
public class GallerySelectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tagged with the "UI." prefix followed by the class's simple name.
     */
    private Logger2 mLogger = Logger2.getInstance("UI." + getClass().getSimpleName());
    
    /**
     * Used for both the photo and the video gallery pick, so onActivityResult resolves both
     * results the same way.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    
    /**
     * Shared by photo and video capture; onActivityResult reads the path from the "selected_file"
     * extra in both cases.
     */
    protected static final int TAKE_PHOTO_OR_VIDEO_REQUEST_CODE = 1;
    
    private Handler mHandler = new Handler();
    
    /**
     * Request code for FileBrowserActivity, whose returned URI is read by its path alone.
     */
    private static final int SELECT_FILE_REQUEST_CODE = 4;
    
    @Override
    public boolean shouldFinishOnDBVersionChangedError() {
        return false;
    }
    
    /**
     * Only the two gallery picks show this dialog, and onActivityResult dismisses it.
     */
    private void showLoadingDialog() {
        TaskProgressDialog dialog = TaskProgressDialog.getInstance(GallerySelectionActivity.this);
        dialog.setMessage(getString(R.string.gallery_selection_dialog_text));
        dialog.show();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismissed for every result, so the dialog closes whether or not the picker returned a
        // file.
        TaskProgressDialog.dismissInstance();
        String returnedDataPath = null;
        // Any result other than RESULT_OK, such as a cancelled picker, keeps this menu open so the
        // user can choose another source.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case IMAGE_REQUEST_CODE:
                        // Gallery results carry a URI that ByteFormatter turns into a file path;
                        // data must be non-null here.
                        returnedDataPath = ByteFormatter.getFilePath(this, data.getData());
                        break;
                    // Select a file from the file browser
                    case SELECT_FILE_REQUEST_CODE:
                        Uri selectedFileUri = data.getData();
                        returnedDataPath = selectedFileUri.getPath();
                        break;
                    case TAKE_PHOTO_OR_VIDEO_REQUEST_CODE:
                        returnedDataPath = data.getStringExtra("selected_file");
                    default:
                        break;
                }
                // A null or empty path finishes without setResult, so the caller receives the
                // default RESULT_CANCELED.
                if (returnedDataPath != null && !returnedDataPath.equals("")) {
                    Intent resultingIntent = new Intent();
                    resultingIntent.putExtra("selected_file", returnedDataPath);
                    setResult(RESULT_OK, resultingIntent);
                }
                finish();
                break;
            default:
                break;
        }
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo:
                mLogger.info("Taking photo.");
                // Photo capture starts CaptureActivity with no extras; the video case differs only
                // by the "is_video_capture" extra.
                startActivityForResult(new Intent(GallerySelectionActivity.this, CaptureActivity.class),
                        TAKE_PHOTO_OR_VIDEO_REQUEST_CODE);
                break;
            case R.id.record_video:
                mLogger.info("Recording video.");
                Intent recordVideoIntent = new Intent(GallerySelectionActivity.this, CaptureActivity.class);
                recordVideoIntent.putExtra("is_video_capture", true);
                startActivityForResult(recordVideoIntent, TAKE_PHOTO_OR_VIDEO_REQUEST_CODE);
                break;
            case R.id.picture_gallery:
                mLogger.info("Pick photo from Gallery");
                // The loading dialog is shown before the picker launches, so it covers the wait.
                showLoadingDialog();
                Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickPhotoIntent.setType("image/*");
                startActivityForResult(pickPhotoIntent, IMAGE_REQUEST_CODE);
                break;
            case R.id.video_gallery:
                mLogger.info("Pick video from Gallery");
                Intent pickVideoIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickVideoIntent.setType("video/*");
                showLoadingDialog();
                startActivityForResult(pickVideoIntent, IMAGE_REQUEST_CODE);
                break;
            case R.id.file_gallery:
                // Pick a the file from the file system
                mLogger.info("Pick a file from SD card");
                // The file browser path shows no loading dialog.
                startActivityForResult(new Intent(GallerySelectionActivity.this, FileBrowserActivity.class),
                        SELECT_FILE_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogger.info("LOG GallerySelectionActivity onCreate");
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery_option_layout);

        ImageView picturesGalleryButton = (ImageView) findViewById(R.id.picture_gallery);
        ImageView videosGalleryButton = (ImageView) findViewById(R.id.video_gallery);
        ImageView takePhotoButton = (ImageView) findViewById(R.id.take_photo);
        ImageView recordVideoButton = (ImageView) findViewById(R.id.record_video);
        ImageView fileGalleryButton = (ImageView) findViewById(R.id.file_gallery);
        picturesGalleryButton.setOnClickListener(this);
        videosGalleryButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        recordVideoButton.setOnClickListener(this);
        fileGalleryButton.setOnClickListener(this);

        // Check that the gallery button must be visible
        int takePhotoButtonVisibility;
        // The intent must carry extras. An absent flag counts as true, so every option is allowed
        // by default.
        int pickPhotosButtonVisibility = getIntent().getExtras().getBoolean("pick_photos_enabled", true)
                                                    ? View.VISIBLE : View.GONE;
        // Capture appears only alongside its gallery option. For example, pick_photos_enabled
        // false hides both the photo gallery and take photo, while a device without a camera hides
        // only take photo.
        if (pickPhotosButtonVisibility == View.VISIBLE && DeviceUtils.hasCamera())
            takePhotoButtonVisibility = View.VISIBLE;
        else
            takePhotoButtonVisibility = View.GONE;

            
        int recordVideoButtonVisibility;
        int pickVideoButtonVisibility = getIntent().getExtras().getBoolean("pick_videos_enabled", true)
                                                ? View.VISIBLE : View.GONE;
        if (pickVideoButtonVisibility == View.VISIBLE && DeviceUtils.hasCamera())
            recordVideoButtonVisibility = View.VISIBLE;
        else
            recordVideoButtonVisibility = View.GONE;

        // Hide if either of the two flags is false
        int pickFileButtonVisibility;
        // Offered only when both flags are true; a caller that allows photos only, for instance,
        // does not see it.
        if (!getIntent().getExtras().getBoolean("pick_photos_enabled", true) ||
                !getIntent().getExtras().getBoolean("pick_videos_enabled", true)) {
            pickFileButtonVisibility = View.GONE;
        } else {
            pickFileButtonVisibility = View.VISIBLE;
        }

        // Each icon and its caption get the same visibility.
        picturesGalleryButton.setVisibility(pickPhotosButtonVisibility);
        findViewById(R.id.picture_gallery_text).setVisibility(pickPhotosButtonVisibility);
        takePhotoButton.setVisibility(takePhotoButtonVisibility);
        findViewById(R.id.take_photo_text).setVisibility(takePhotoButtonVisibility);
        videosGalleryButton.setVisibility(pickVideoButtonVisibility);
        findViewById(R.id.video_gallery_text).setVisibility(pickVideoButtonVisibility);
        recordVideoButton.setVisibility(recordVideoButtonVisibility);
        findViewById(R.id.record_video_text).setVisibility(recordVideoButtonVisibility);
        fileGalleryButton.setVisibility(pickFileButtonVisibility);
        findViewById(R.id.file_gallery_text).setVisibility(pickFileButtonVisibility);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish runs, then the base handler still receives the key, and its result is
            // returned.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onSearchRequested() {
        // Returns false, so no search is launched from this screen.
        return false;
    }

}
