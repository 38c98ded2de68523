/*
 * Base for the account entry screens: it validates the typed email, turns failed or timed-out
 * responses into error dialogs, stores the signed-in user's data, and relayouts the welcome pager
 * and buttons after a configuration change. Responses are acted on only when their request id
 * equals mRequestID, so a subclass must store the id of the request it sends. Subclasses supply
 * the password through getInputPassword and can change validation through shouldValidatePassword
 * and isValidPassword.
 */
package com.galririx.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AlertDialogs;
import unnamed.AppPreferences;
import unnamed.ByteFormatter;
import unnamed.Logger2;
import unnamed.GalririxAccount;
import unnamed.Response;
import unnamed.ResponseType;
import unnamed.TaskProgressDialog;
import unnamed.UserErrorCode;

public class OnboardingActivity extends BaseActivity {
	protected static final String EMAIL_KEY = "email";
	protected static final String PASSWORD_KEY = "password";

	/**
	 * Request this screen waits for; error and timeout show dialogs only for this id.
	 */
	protected int mRequestID;
	protected EditText mEmailET;
	/**
	 * Logger tag uses the runtime subclass name, so each screen logs under its own tag.
	 */
	protected Logger2 mLogger = Logger2.getInstance("UI." + this.getClass().getSimpleName());
	/**
	 * A no-argument Handler binds to the constructing thread's Looper; it is passed to every error
	 * dialog.
	 */
	protected Handler handler = new Handler();

	public OnboardingActivity() {
		super();
	}

	@Override
	public void clearBackground() {
		// Drops the background drawable; any exception, such as a missing view, is swallowed so
		// onDestroy finishes.
		try {
			findViewById(R.id.window_background).setBackgroundDrawable(null);
		} catch (Exception e) {
		}
	}

	@Override
	public void error(int requestID, Response response) {
		mLogger.info("Request failed. Error code : " + response.errorCode + ". Error Message : " + response.errorMessage);
		super.error(requestID, response);
		// Fallback text: a null error code, or one not listed below, shows unknown_issue for login
		// and registration.
		int msgID = R.string.unknown_issue;
		if (mRequestID == requestID) {
			switch (ResponseType.fromClass(response.getClass())) {
			case LoginResponse:
				UserErrorCode code = (UserErrorCode) response.errorCode;
				if (code != null)
				switch (code) {
				case loginFailed:
					msgID = R.string.log_in_failed;
					break;
				case userNotExist:
					msgID = R.string.user_not_exist;
					break;
				case unauthorized:
					msgID = R.string.not_authorized;
					break;
				default:
					break;
				}
				mLogger.info("Error parsed... " + getString(msgID));
				TaskProgressDialog.dismissInstance();
				AlertDialogs.showMessage(this, handler, msgID, R.string.error);
				break;
			// Unlike the login case, registration errors show their dialog without dismissing the
			// progress dialog.
			case RegistrationResponse:
				UserErrorCode errorCode = (UserErrorCode) response.errorCode;
				if (errorCode != null)
				switch (errorCode) {
				case userAlreadyExists:
					msgID = R.string.user_already_exists;
					break;
				case registrationFailed:
					msgID = R.string.registration_fail;
					break;
				case supplyInfo:
					msgID = R.string.supply_info;
					mLogger.info("Error parsed... registration failed");
					break;
				case invalidEmail:
					msgID = R.string.invalid_email;
					break;
				case invalidPassword:
					msgID = R.string.invalid_password;
					break;
				default:
					break;
				}
				AlertDialogs.showMessage(this, handler, msgID, R.string.error);
				break;
			// Forgot-password errors show a dialog only for unknown, userNotExist and
			// emailNotRegistered; any other code, or a null one, shows nothing.
			case ForgotPasswordResponse:
				errorCode = (UserErrorCode) response.errorCode;
				if (errorCode != null)
				switch (errorCode) {
				case unknown:
					mLogger.info("Error parsed... forgot password request failed with unknown error code");
					TaskProgressDialog.dismissInstance();
					AlertDialogs.showMessage(this, handler, R.string.reset_password_unknown, R.string.error);
					break;
				case userNotExist:
				case emailNotRegistered:
					mLogger.info("Error parsed... forgot password request failed");
					TaskProgressDialog.dismissInstance();
					AlertDialogs.showMessage(this, handler, R.string.reset_password_user_not_exist, R.string.error);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	protected String getInputEmail() {
		return mEmailET.getText().toString().trim().toLowerCase();
	}

	protected String getInputPassword() {
		// Null here; saveUserData stores this value, so screens that take a password override it.
		return null;
	}

	protected boolean isSecuredPassword(String p) {
		String regex = "^(?=.*\\d)(?=.*[a-z,A-Z])(?!.*\\s).*$"; // At least one digit and one letter, no whitespace
		Pattern pattern = Pattern.compile(regex); // Compiles the given regular expression into a pattern.
		// matches() needs the whole string to fit: "abc123" passes, while "abcdef", "abc 123" and
		// an empty string fail.
		Matcher matcher = pattern.matcher(p); // Match the given input against this pattern
		return matcher.matches(); // Returns match result
	}

	protected boolean isValidEmail() {
		int msgID = -1;
		boolean isValid = true;
		String email = getInputEmail();
		// Emptiness is checked before format, so a blank field gets all_fields_required_text
		// rather than invalid_email.
		if (TextUtils.isEmpty(email)) {
			msgID = R.string.all_fields_required_text;
		} else if (!ByteFormatter.isValidEmail((CharSequence) email)) {
			msgID = R.string.invalid_email;
		}

		if (msgID != -1) {
			AlertDialogs.showMessage(this, handler, msgID, R.string.error);
			isValid = false;
		}
		return isValid;
	}

	protected boolean isValidInput() {
		// Short-circuits, so an invalid email shows only its own dialog and the password is
		// checked only when shouldValidatePassword is true.
		return isValidEmail() && (!shouldValidatePassword() || isValidPassword());
	}

	protected boolean isValidPassword() {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// resetLayout runs only when forcedPortrait() returns false.
		if (!forcedPortrait())
			resetLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		forcedPortrait();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearBackground();
	}

	protected void resetLayout() {
		findViewById(R.id.window_background).setBackgroundDrawable(null);
		// Background is cleared and set again, and margins for the pager and buttons are reread
		// from dimension resources while left and right margins are kept.
		findViewById(R.id.window_background).setBackgroundResource(R.drawable.galririx_background_with_cloud);
		ViewPager pager = ((ViewPager) findViewById(R.id.welcome_photos_pager));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
		params.setMargins(params.leftMargin, (int) getResources().getDimension(R.dimen.welcome_tutorial_margin_top), params.rightMargin,
				(int) getResources().getDimension(R.dimen.welcome_tutorial_margin_bottom));
		pager.setLayoutParams(params);

		final LinearLayout buttonsContainer = ((LinearLayout) findViewById(R.id.buttons_container));
		RelativeLayout.LayoutParams btnPrms = (RelativeLayout.LayoutParams) buttonsContainer.getLayoutParams();
		btnPrms.setMargins(btnPrms.leftMargin, (int) getResources().getDimension(R.dimen.welcome_buttons_margin_top), btnPrms.rightMargin, (int) getResources()
				.getDimension(R.dimen.welcome_buttons_margin_bottom));
		buttonsContainer.setLayoutParams(btnPrms);
		findViewById(R.id.window_background).invalidate();
	}

	protected void saveUserData(String userId, String sessionId, String fname, String lname, GalririxAccount account) {
		String prevUserId = AppPreferences.getStoredUserId();
		// Signing in as a different user than the stored one resets application state before the
		// new values overwrite the preferences; the same user or no stored user keeps it.
		if (prevUserId != null && !prevUserId.equals(userId))
			GalririxApplication.resetState();

		AppPreferences.setSessionId(sessionId);
		AppPreferences.setUserId(userId);
		AppPreferences.setUserEmail(getInputEmail());
		AppPreferences.setUserPassword(getInputPassword());
		AppPreferences.setFirstName(fname);
		AppPreferences.setLastName(lname);
		AppPreferences.setSubscription(account);
	}

	@Override
	public boolean shouldFinishOnDBVersionChangedError() {
		return false;
	}

	protected boolean shouldValidatePassword() {
		return true;
	}

	@Override
	public void timeout(int requestID, Response response) {
		mLogger.info("Log in timed out.");
		super.timeout(requestID, response);
		// Only a timeout of this screen's own request dismisses the progress dialog and shows the
		// timeout message.
		if (mRequestID == requestID) {
			TaskProgressDialog.dismissInstance();
			AlertDialogs.showMessage(this, handler, R.string.timeout, R.string.error);
		}
	}
}
