/*
 * Shows a small top-aligned window where the user types a description before uploading a stored
 * resource to Facebook. The resource is loaded from the database using the required resource_id
 * extra. The upload and cancel buttons are handled by separate listener objects that receive this
 * activity. Upload outcomes and progress arrive as handler messages, and each outcome closes the
 * window and shows a message.
 */
package com.galririx.ui.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import unnamed.Analytics;
import unnamed.AppPreferences;
import unnamed.ByteFormatter;
import unnamed.DatabaseManager;
import unnamed.FacebookShare;
import unnamed.FacebookShareCancelListener;
import unnamed.FacebookShareClickListener;
import unnamed.TransferItem;

public class FacebookShareDescriptionActivity extends BaseActivity {

	public TransferItem mResourceToShare;	
	public EditText mDescription;
	
	public boolean uploading;
	private ProgressBar mProgress;

	private void initViews() {
		FacebookShare share = FacebookShare.getInstance();
		findViewById(R.id.upload_photo_button).setOnClickListener(new FacebookShareClickListener(this, share));		
		findViewById(R.id.cancel_button).setOnClickListener(new FacebookShareCancelListener(this));
		mProgress = ((ProgressBar) this.findViewById(R.id.fb_upload_progressbar));
		mDescription = ((EditText) this.findViewById(R.id.fb_share_description_et));
		String username = AppPreferences.getFacebookUsername();
		// With no stored user name, the current-user line is hidden; otherwise it is filled from
		// the current_user format string.
		if(TextUtils.isEmpty(username)){
			this.findViewById(R.id.current_user_tv).setVisibility(View.GONE);
		}else{
			this.findViewById(R.id.current_user_tv).setVisibility(View.VISIBLE);
			((TextView) this.findViewById(R.id.current_user_tv)).setText(String.format(this.getString(R.string.current_user), username));
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		// Codes 10, 11 and 13 each close the window, then show the matching result message. Only
		// codes 10 and 11 are logged.
		case 11:
			this.finish();
			ByteFormatter.showMessage(this,this.handler,this.getString(R.string.facebook_photo_not_uploaded));
			Analytics.logEvent("Share To Facebook Failed", null);
			break;
		case 10:
			this.finish();
			ByteFormatter.showMessage(this,this.handler,this.getString(R.string.facebook_photo_uploaded));
			Analytics.logEvent("Successfully Shared To Facebook", null);
			break;
		case 13:
			this.finish();
			ByteFormatter.showMessage(this,this.handler,this.getString(R.string.facebook_photo_not_authenticated));
			break;
		case 16: // upload progress
			final Bundle data = msg.getData();
			final long total = data.getLong("upload_data_total");
			final long progress = data.getLong("upload_data_progress");
			// Once every byte is sent (500 of 500, say), the bar turns indeterminate. Otherwise it
			// shows progress against total, such as 200 of 500. Both longs are narrowed to int.
			if(total == progress){
				mProgress.setIndeterminate(true);
			}else{
				mProgress.setIndeterminate(false);
				mProgress.setProgress((int) progress);
				mProgress.setMax((int)total);
			}
			break;
		default:
			super.handleMessage(msg);
		}
		// Always reports the message as unhandled, even for the codes handled here.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while uploading is true, so the window cannot be closed mid-upload.
		if (!uploading) super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.fb_share_description_layout);
		long resourceID = this.getIntent().getLongExtra("resource_id", -1);
		// A missing extra reads as -1 and aborts creation with an exception.
		if(resourceID == -1) throw new IllegalArgumentException("There is nothing to upload ! ");
		mResourceToShare = DatabaseManager.getResourceById(resourceID);
		this.initViews();
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.getWindow().setGravity(Gravity.TOP);
		// Registering for code 16 routes upload progress to this window. initViews has already set
		// mProgress by this point.
		GalririxApplication.getInstance().registerHandler(16, handler);		
	}
	
	@Override
	public boolean shouldFinishOnDBVersionChangedError() {
		return true;
	}
}
