/*
 * Signs the user in with email and password. onClick validates input, sends a LoginRequest behind
 * a progress dialog that cannot be cancelled, and remembers the request id. onResponseReceived
 * accepts only the LoginResponse for that id. successLogin then saves the account data and moves
 * on to the next onboarding screen, or to home base selection. The forgot password link opens a
 * tablet or phone variant of the reset screen, carrying the typed email. onCreate prefills the
 * stored email, and resetLayout rebuilds the views through setupUI.
 */
package com.galririx.ui.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.phone.ForgotPasswordPhoneActivity;

import unnamed.AccountResponse;
import unnamed.AlertDialogs;
import unnamed.AppPreferences;
import unnamed.ByteFormatter;
import unnamed.LoginRequest;
import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.ResponseType;
import unnamed.TaskProgressDialog;

/**
 * Log in screen. Displays an email text box and a password text box,
 * a "Login" button and a "Forgot password?" link.
 */

public class LoginActivity extends OnboardingActivity implements View.OnClickListener,
        ResponseListener {

    /**
     * Bound in setupUI, and bound again whenever resetLayout inflates the layout.
     */
    private EditText mPasswordET;
    
    /**
     * Returns true, whereas ForgotPasswordActivity returns false.
     */
    protected boolean shouldValidatePassword() {
        return true;
    }
    
    /**
     * Initialize the login UI views
     */
    private void setupUI() {
        setContentView(R.layout.login_layout);
        mEmailET = (EditText) findViewById(R.id.email_field);
        mPasswordET = (EditText) findViewById(R.id.password_field);
        // Sets the default typeface on the password field explicitly, rather than keeping the one
        // its layout or input type gives it.
        mPasswordET.setTypeface(Typeface.DEFAULT);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.forgot_password_link).setOnClickListener(this);
    }
    
    /**
     * Stores the user data and shows the next screen, or the home base selection
     * if there is no next screen.
     */
    private void successLogin(AccountResponse account) {
        // Forward the result to the calling activity
        setResult(RESULT_OK);
        saveUserData(account.getUserId(), account.getSessionId(), account.getFirstName(),
                account.getLastName(), account.getSubscription());
        if (!displayNextScreen(account.getSubscription())) {
            startSelectHomeBaseActivity(true, true);
        }
    }

    @Override
    protected String getInputPassword() {
        // Returns the raw field text, without trimming.
        return mPasswordET.getText().toString();
    }

    /**
     * Checks that the password field is not empty.
     * Displays an error if it is.
     */
    protected boolean isValidPassword() {
        // Only messageResId decides the outcome, since localizedMessage stays null. An empty field
        // shows the all_fields_required_text error and returns false; any text, even a single
        // space, passes.
        String localizedMessage = null;
        int messageResId = -1;
        // The password field is empty
        if (mPasswordET.getText().toString().length() == 0)
            messageResId = R.string.all_fields_required_text;
        if (messageResId != -1 && localizedMessage == null) {
            AlertDialogs.showMessage(this, handler, messageResId, R.string.error);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                if (isValidInput()) {
                    mLogger.info("On Login Button Clicked. Initiating And Sending Login Request... ");
                    LoginRequest loginRequest = new LoginRequest(getInputEmail(),
                                mPasswordET.getText().toString());
                    loginRequest.addListener(this);
                    TaskProgressDialog progressDialog = TaskProgressDialog.getInstance(
                            LoginActivity.this);
                    progressDialog.setTask(loginRequest);
                    progressDialog.setMessage(getString(R.string.signing_in));
                    // Neither the back key nor a touch outside closes the dialog, so the user
                    // cannot dismiss it while the request runs.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    // onResponseReceived compares incoming request codes against this id.
                    mRequestID = loginRequest.executeTaskAsync();
                }
                break;
            case R.id.forgot_password_link:
                mLogger.info("On Forgot Password Clicked");
                Intent intent = null;
                // Tablets and phones get different forgot password screens, and both receive the
                // typed email in the "email" extra.
                if (ByteFormatter.isTablet(this)) {
                    intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                } else {
                    intent = new Intent(LoginActivity.this, ForgotPasswordPhoneActivity.class);
                }
                intent.putExtra("email", getInputEmail());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent only below KitKat, since later releases reserve the media mounted broadcast for the
        // system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            GalririxApplication.getInstance().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));
        }

        mLogger.info("On Create");
        setupUI();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Prefills from stored preferences, not from the intent; a null stored email leaves the
        // field empty.
        String copiedUserEmail = AppPreferences.getUserEmail();
        if (copiedUserEmail != null) {
            mEmailET.setText(copiedUserEmail);
        }
    }

    @Override
    public void onResponseReceived(int requestCode, Response response) {
        super.onResponseReceived(requestCode, response);
        switch (ResponseType.fromClass(response.getClass())) {
            case LoginResponse:
                AccountResponse accountResponse = (AccountResponse)response;
                // Responses to other requests are ignored. The account is handled before the
                // progress dialog is dismissed.
                if (requestCode == mRequestID) {
                    mLogger.info("Logged in successfully. User ID: " + accountResponse.getUserId());
                    successLogin(accountResponse);
                    TaskProgressDialog.dismissInstance();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void resetLayout() {
        // The rebuilt fields are new views, and the stored email is not filled in again here.
        findViewById(R.id.window_background).setBackgroundDrawable(null);
        setupUI();
    }
}
