/*
 * Runs sign-up: collects an email, a password typed twice and acceptance of the terms, sends a
 * RegisterRequest behind a progress dialog, and on a matching response saves the new session and
 * moves on to home base selection. Validation runs the base checks first, then the terms checkbox,
 * and the password rules apply because shouldValidatePassword returns true. Each failed check
 * shows an error dialog through this class's own handler.
 */
package com.galririx.ui.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galririx.R;

import unnamed.Analytics;
import unnamed.AlertDialogs;
import unnamed.GalririxAccount;
import unnamed.Logger2;
import unnamed.TaskProgressDialog;
import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.ResponseType;
import unnamed.RegisterRequest;
import unnamed.SessionInfo;
import unnamed.RequestUtil;

public class RegistrationActivity extends OnboardingActivity
		implements OnClickListener, ResponseListener {

	private Logger2 mLogger = Logger2.getInstance("Misc." + getClass()
			.getSimpleName());
	private EditText mPasswordET, mConfirmPasswordET;
	private CheckBox mAgreeToTos;
	private Handler handler = new Handler();

	/**
	 * Reached only after the base checks in isValidInput pass, because of the short-circuit &&, so
	 * at most one error dialog appears per tap.
	 */
	private boolean agreedToTos() {
		boolean ok;
		if (!mAgreeToTos.isChecked()) {
			AlertDialogs.showMessage(this, handler,
					R.string.must_agree_to_tos, R.string.error);
			ok = false;
		} else {
			ok = true;
		}

		return ok;
	}

	/**
	 * Builds the whole layout and rebinds every field; called from onCreate and again from
	 * resetLayout.
	 */
	private void setupUI() {

		setContentView(R.layout.registration_layout);
		mEmailET = (EditText) findViewById(R.id.email_field);
		mPasswordET = (EditText) findViewById(R.id.password_field);
		// Password input types can switch an EditText to a monospace font; setting
		// Typeface.DEFAULT keeps the password fields in the normal font.
		mPasswordET.setTypeface(Typeface.DEFAULT);
		mConfirmPasswordET = (EditText) findViewById(R.id.confirm_password_field);
		mConfirmPasswordET.setTypeface(Typeface.DEFAULT);
		View registerButton = findViewById(R.id.register_button);
		registerButton.setOnClickListener(this);
		mAgreeToTos = (CheckBox) findViewById(R.id.agree_to_tos);
		TextView description = (TextView) findViewById(R.id.agree_to_tos_description);
		// The terms text is parsed as HTML and given LinkMovementMethod so its links can be
		// tapped.
		description.setText(Html
				.fromHtml(getString(R.string.tos_link)));
		description.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Records the event, returns RESULT_OK to the caller and saves the uid and sid with empty
	 * names and no image before opening home base selection.
	 */
	private void successRegistration(SessionInfo sessionInfo) {

		Analytics.logEvent("Successfully Registered Users", null);
		setResult(RESULT_OK);
		RequestUtil.showSession(this, null);
		String firstName = "";
		String lastName = "";
		GalririxAccount imagePath = null;
		saveUserData(sessionInfo.getUid(), sessionInfo.getSid(), firstName,
				lastName, imagePath);
		startSelectHomeBaseActivity(true, true);
	}

	@Override
	protected String getInputPassword() {
		return mPasswordET.getText().toString();
	}

	@Override
	protected boolean isValidInput() {
		return super.isValidInput() && agreedToTos();
	}

	/**
	 * Checks in order: either field empty gives "all fields required", a first password under 6
	 * characters gives "too short", and only then a mismatch is reported. For example "abc12"
	 * twice is too short, and "abcdef" against "abcdeg" is a mismatch.
	 */
	@Override
	protected boolean isValidPassword() {
		String passwordAlpha = mPasswordET.getText().toString();
		String passwordBeta = mConfirmPasswordET.getText().toString();
		int msgErrorId = -1;
		if (!TextUtils.isEmpty(passwordAlpha)
				&& !TextUtils.isEmpty(passwordBeta)) {
			if (passwordAlpha.length() < 6) {
				msgErrorId = R.string.short_password_text;
			} else if (!passwordAlpha.equals(passwordBeta)) {
				msgErrorId = R.string.mismatch_password_text;
			}
		} else {
			msgErrorId = R.string.all_fields_required_text;
		}
		boolean ok;
		if (msgErrorId != -1) {
			AlertDialogs.showMessage(this, handler, msgErrorId,
					R.string.error);
			ok = false;
		} else {
			ok = true;
		}
		return ok;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.register_button:
			mLogger.info("Initializing registration request");
			if (isValidInput()) {
				String password = mPasswordET.getText().toString();
				String email = getInputEmail();
				RegisterRequest registerTask = new RegisterRequest(email,
						password);
				registerTask.addListener(this);
				TaskProgressDialog dialogWrapper = TaskProgressDialog
						.getInstance(this);
				dialogWrapper.setTask(registerTask);
				dialogWrapper.setMessage(getString(R.string.loading));
				dialogWrapper.show();
				// The returned id is kept so onResponseReceived handles only the answer to this
				// request.
				mRequestID = registerTask.executeTaskAsync();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogger.info("On Create");
		setupUI();
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onResponseReceived(int reqId, Response request) {
		super.onResponseReceived(reqId, request);
		switch (ResponseType.fromClass(request.getClass())) {
		case RegistrationResponse:
			SessionInfo sessionInfo = (SessionInfo) request;
			// Responses carrying another request id are ignored and leave the progress dialog
			// open.
			if (reqId == mRequestID) {
				TaskProgressDialog.dismissInstance();
				mLogger.info(
						"Successful registration. User ID: "
								+ sessionInfo.getUid());
				successRegistration(sessionInfo);
			}
			break;
		}
	}

	@Override
	protected void resetLayout() {
		// Clears the window background before rebuilding the layout.
		findViewById(R.id.window_background).setBackgroundDrawable(null);
		setupUI();
	}

	@Override
	protected boolean shouldValidatePassword() {
		return true;
	}
}
