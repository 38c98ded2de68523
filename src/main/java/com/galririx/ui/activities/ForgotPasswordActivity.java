/*
 * Sends a password reset request for the typed email and reports success in an alert. onClick
 * validates input through the inherited isValidInput, attaches the request to a progress dialog
 * and starts it asynchronously. It keeps the request id in mRequestID, so onResponseReceived acts
 * only on that request. The email field is prefilled from the launching intent, and resetLayout
 * rebuilds the views through the same setupUI that onCreate uses.
 */
package com.galririx.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.galririx.R;

import unnamed.AlertDialogs;
import unnamed.ForgotPasswordRequest;
import unnamed.ForgotPasswordResponse;
import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.ResponseType;
import unnamed.TaskProgressDialog;

/**
 * Forgot password screen. Displays a simple layout with an email text box and a "Send email"
 * button, and sends the request for the new password if the input is valid.
 */
public class ForgotPasswordActivity extends OnboardingActivity implements View.OnClickListener,
        ResponseListener {

    /**
     * Returns false here, whereas LoginActivity returns true.
     */
    @Override
    protected boolean shouldValidatePassword() {
        return false;
    }

    /**
     * Initialize the UI for the forgot password activity
     */
    private void setupUI() {
        setContentView(R.layout.forgot_password_layout);
        findViewById(R.id.send_forgot_password).setOnClickListener(this);
        // The field must be bound again after each setContentView, because each call inflates new
        // views; resetLayout relies on this.
        mEmailET = (EditText) findViewById(R.id.email_field);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_forgot_password:
                if (isValidInput()) {
                    TaskProgressDialog dialog = TaskProgressDialog.getInstance(ForgotPasswordActivity.this);
                    dialog.setMessage(getString(R.string.sending_request));
                    ForgotPasswordRequest request = new ForgotPasswordRequest(getInputEmail());
                    request.addListener(this);
                    // The request is attached to the dialog before the dialog is shown and before
                    // the request starts.
                    dialog.setTask(request);
                    dialog.show();
                    // The id lets onResponseReceived skip responses that belong to other requests.
                    mRequestID = request.executeTaskAsync();
                }
                break;
            default:
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupUI();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The launching intent must carry extras, as LoginActivity supplies them; a missing
        // "email" value leaves the field empty.
        CharSequence copiedUserEmail = getIntent().getExtras().getCharSequence("email");
        if (copiedUserEmail != null)
            mEmailET.setText(copiedUserEmail);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog id doubles as a string resource id, used both for the log line and for the
        // message.
        mLogger.info(getString(id));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(id));
        return builder.create();
    }

    @Override
    public void onResponseReceived(int requestCode, Response response) {
        super.onResponseReceived(requestCode, response);
        switch (ResponseType.fromClass(response.getClass())) {
            case ForgotPasswordResponse:
                ForgotPasswordResponse forgotPassowrdResponse = (ForgotPasswordResponse)response;
                // Only the request started from this screen dismisses the progress dialog and
                // shows the success alert.
                if (requestCode == mRequestID) {
                    TaskProgressDialog.dismissInstance();
                    mLogger.info("Forgot Password mail sent with success: "
                            + forgotPassowrdResponse.errorMessage);
                    AlertDialogs.showMessage(this, handler, R.string.forgot_password_ok,
                            R.string.success);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void resetLayout() {
        Log.e(this.getClass().getName(), "resetLayout");
        // The background is cleared before the layout is inflated again.
        findViewById(R.id.window_background).setBackgroundDrawable(null);
        setupUI();
    }

}
