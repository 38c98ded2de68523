/*
 * Starts the system camera for a photo or a video, chosen by the is_video_capture extra, and
 * returns the captured file's path to the caller in the selected_file extra. For photos, a fresh
 * file name under the camera folder of external storage is reserved and passed as the output
 * target. That URI is kept in mUri and saved across recreation, so the result can still be read
 * after the activity is rebuilt. For videos, the content URI the camera returns is resolved to a
 * file path through the media store.
 */
package com.galririx.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Window;

import com.galririx.R;

import java.io.File;
import java.io.IOException;

import unnamed.ByteFormatter;

public class CaptureActivity extends Activity {
	
	/**
	 * Target of the current capture; it survives recreation through the capture_uri key.
	 */
	private Uri mUri;

	private static final String PHOTO_FILE_LOCATION = "/dcim/camera/";
	private Handler mHandler = new Handler();
	
	private File createTemporaryFile(String part, String ext) throws IOException {		
		
		// Builds <external storage root>/dcim/camera/. mkdir creates only the last level, so the
		// storage root must already exist.
		File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + PHOTO_FILE_LOCATION);
		if (!directory.exists()) {
			directory.mkdir();
		}		
		return File.createTempFile(part, ext, directory);			
	}			

	/**
	 * Queries the DATA column for the given content URI and returns the value from the first row,
	 * or null when the query yields no rows.
	 */
	public static String getPathFromUri(Uri contentUri, Activity activity) {
	  String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
	  Cursor cursor = null;
	  
	  try {
	    cursor = activity.managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    if (cursor.moveToFirst()) {
	      return cursor.getString(column_index);
	    } else
	    	return null;
	  } finally {
		  if (cursor != null) {
			  cursor.close();
		  }
	  }
	}	
	
	private Uri getTemporaryPhotoUri() {
		
		File photo = null;
		try {
			photo = createTemporaryFile("picture", ".jpg");
			// The temporary file only reserves a unique name such as picture123.jpg. It is deleted
			// so the camera app creates the file itself at that URI.
			photo.delete();
		} catch (Exception e) {	
			ByteFormatter.showMessage(this, mHandler, "An error occurred");			
			return null;
		}
		
		mUri = Uri.fromFile(photo);
		return mUri;
	}
	
	private void recordVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		startActivityForResult(intent, 2);		
	}
	
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTemporaryPhotoUri());
		startActivityForResult(intent, 1);		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 1: { // photo capture
			// Request code 1 matches takePicture. On cancel, or with no stored URI, the activity
			// just finishes without setting a result.
			if (resultCode == RESULT_OK && mUri != null) {
				String path = mUri.getPath();
				Intent result = new Intent();
				result.putExtra("selected_file", path);
				setResult(RESULT_OK, result);
			} else {				
				finish();
				return;
			}
			break;		
		}
		case 2: { // video capture
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				mUri = data.getData();
				// If no path is found, no result is set, but the activity still finishes below.
				String videoPath = getPathFromUri(mUri, this);
				if (videoPath != null) {
					mUri = Uri.parse(videoPath);
					Intent result = new Intent();
					result.putExtra("selected_file", mUri.getPath());
					setResult(RESULT_OK, result);
				}
			}
			break;
		}
		default:
			return;
		}
		finish();
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("capture_uri", mUri);
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		if (getWindowManager().getDefaultDisplay().getWidth() > 480) {
			setContentView(R.layout.take_photo_large_layout);
		} else {
			setContentView(R.layout.take_photo_layout);
		}
		
		// When restored from saved state, the capture was already started, so only the URI is
		// recovered instead of launching the camera again.
		if (icicle != null) {
			mUri = icicle.getParcelable("capture_uri");
		} else {
			boolean isVideoCapture = getIntent().getBooleanExtra("is_video_capture", false);
			if (isVideoCapture) {
				recordVideo();
			} else {
				takePicture();
			}
		}
		
	}
}
