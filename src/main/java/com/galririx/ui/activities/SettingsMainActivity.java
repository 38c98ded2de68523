/*
 * Shows the root settings list and keeps its account section in step with an asynchronous account
 * lookup. onCreate starts a GetAccountRequest and then builds the list. updateAccountSection
 * redraws the account entries from isGetAccountInProgress and the session info. The response,
 * error and timeout callbacks clear that flag and post message codes to handler for the redraw or
 * a toast. Sub-screens open for a result under REQUEST_CODE_SUBSETTINGS. A logout result or menu
 * item calls signOut, and the request id it returns is kept in mLogoutRequest so that only that
 * request's LogoutResponse ends the screen.
 */
package com.galririx.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.phone.SelectHBPhoneActivity;

import unnamed.AppPreferences;
import unnamed.ByteFormatter;
import unnamed.FeedbackClickListener;
import unnamed.GetAccountRequest;
import unnamed.GetAccountResponse;
import unnamed.LogoutClearable;
import unnamed.AccountLogoutListener;
import unnamed.NoOpDialogListener;
import unnamed.OpenWebsitePreferenceListener;
import unnamed.GalririxAccount;
import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.ResponseType;
import unnamed.SettingsFinishDialogListener;
import unnamed.SettingsMessageHandler;
import unnamed.TaskProgressDialog;
import unnamed.ToastRunnable;

public class SettingsMainActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener, ResponseListener, LogoutClearable, AccountLogoutListener {
	/**
	 * Message codes posted to handler; the code posts 11 with a toast text as the message object,
	 * and 10 with no payload after the account state changes.
	 */
	private static final int MESSAGE_SHOW_LONG_TOAST = 12;

	private static final int MESSAGE_SHOW_SHORT_TOAST = 11;

	private static final int MESSAGE_UPDATE_ACCOUNT = 10;

	public static final int REQUEST_CODE_ACCOUNT = 102;

	public static final int REQUEST_CODE_SUBSETTINGS = 102;

	public static final int RESULT_CODE_LOGOUT = 1;

	public static final int RESULT_CODE_REFRESH_INDEXES = 2;

	/**
	 * Declared as CharSequence but holding String literals, so String.equals in onPreferenceClick
	 * compares their text against each preference key.
	 */
	private static final CharSequence KEY_SCREEN_ACCOUNT = "pref_account_screen";
	private static final CharSequence KEY_SCREEN_NOTIFICATIONS = "pref_notifications_screen";
	private static final CharSequence KEY_SCREEN_STORAGE = "pref_storage_screen";
	private static final CharSequence KEY_SCREEN_ABOUT = "pref_about_screen";

	private static final CharSequence KEY_REBUILD_INDEX = "pref_rebuild_index";

	private Preference mAccountPreference;
	private Preference mAccountProgressPreference;
	private Preference mExpirationDatePreference;

	/**
	 * Request id returned by signOut, or -1 before any sign-out; the callbacks compare against it
	 * so only the current logout's response ends the screen, and only timeout resets it to -1.
	 */
	protected int mLogoutRequest = -1;

	/**
	 * True from refreshGalririxAccountInfo until a GetAccount response, error or timeout arrives;
	 * while true, updateAccountSection shows just the progress entry.
	 */
	private boolean isGetAccountInProgress = false;

	/**
	 * Built during construction, which for an activity happens on the main thread, so messages
	 * sent through it are handled there rather than on the thread of a request callback.
	 */
	protected Handler handler = new SettingsMessageHandler(this);

	/**
	 * Cancel gets a NoOpDialogListener and confirm a SettingsFinishDialogListener; nothing is
	 * rebuilt in this method, and the confirm listener decides what follows.
	 */
	private void displayRebuildIndexConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(this.getString(R.string.pref_rebuild_index_title))
				.setMessage(this.getString(R.string.pref_rebuild_index_summary))
				.setNegativeButton(this.getString(R.string.cancel), new NoOpDialogListener(this))
				.setPositiveButton(this.getString(R.string.confirm), new SettingsFinishDialogListener(this));

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * The flag is set before the request starts, so an updateAccountSection run right after, as in
	 * onCreate, shows the progress entry; this activity is registered to receive the response,
	 * error or timeout.
	 */
	private void refreshGalririxAccountInfo() {
		isGetAccountInProgress = true;
		final GetAccountRequest request = new GetAccountRequest();
		request.addListener(this);
		request.executeTaskAsync();
	}

	private void setupFeedbackSection() {
		final Preference feedbackPreference = findPreference(GalririxApplication.getInstance().getString(R.string.KEY_FEEDBACK));
		feedbackPreference.setOnPreferenceClickListener(new FeedbackClickListener(this));
	}

	private void setupRateSection() {
		Preference ratePreference = findPreference(GalririxApplication.getInstance().getString(R.string.KEY_RATE));
		ratePreference.setOnPreferenceClickListener(new OpenWebsitePreferenceListener(this));
	}

	/**
	 * Needs settings_root to define every key looked up below, since findPreference returns null
	 * for a missing key.
	 */
	private void setupUI() {
		this.addPreferencesFromResource(R.xml.settings_root);

		this.getWindow().setBackgroundDrawableResource(R.color.screens_background_color);
		// A zero cache color hint and background make the list transparent, so the window
		// background set above shows through, also while scrolling.
		this.getListView().setCacheColorHint(0);
		this.getListView().setBackgroundColor(0);

		findPreference(KEY_SCREEN_ACCOUNT).setOnPreferenceClickListener(this);
		findPreference(KEY_SCREEN_NOTIFICATIONS).setOnPreferenceClickListener(this);
		findPreference(KEY_SCREEN_STORAGE).setOnPreferenceClickListener(this);
		findPreference(KEY_SCREEN_ABOUT).setOnPreferenceClickListener(this);
		findPreference(KEY_REBUILD_INDEX).setOnPreferenceClickListener(this);

		mAccountProgressPreference = findPreference(this.getString(R.string.KEY_PREF_ACCOUNT_PROGRESS));
		mAccountPreference = findPreference(this.getString(R.string.KEY_PREF_ACCOUNT_PLAN));

		mExpirationDatePreference = findPreference(this.getString(R.string.KEY_PREF_EXPIRATION_DATE));
		mExpirationDatePreference.setOnPreferenceClickListener(this);

		// Runs after the three account preferences are captured, because updateAccountSection
		// removes them from the category and re-adds them from these fields.
		this.updateAccountSection();

		this.setupRateSection();
		this.setupFeedbackSection();
	}

	/**
	 * Posts to the UI thread, so it can be called from any thread.
	 */
	private void showToast(String message) {
		runOnUiThread(new ToastRunnable(this, message));
	}

	public final void updateAccountSection() {
		// Rebuilds the category from scratch on each call: removeAll prevents duplicates on
		// repeated calls, and ordering-as-added puts the expiration entry above the plan entry.
		PreferenceCategory accountCategory = (PreferenceCategory)findPreference(this.getString(R.string.KEY_PREF_ACCOUNT_CATEGORY));

		accountCategory.removeAll();

		accountCategory.setOrderingAsAdded(true);

		if (isGetAccountInProgress) {
			accountCategory.addPreference(mAccountProgressPreference);
		} else {
			final GalririxAccount galririxAccount = GalririxApplication.getSessionInfo();

			// No session info: the expiration entry is reused with failure texts, and the plan
			// entry is left out.
			if (galririxAccount == null) {
				accountCategory.addPreference(mExpirationDatePreference);
				mExpirationDatePreference.setTitle(R.string.refreshing_account_failed);
				mExpirationDatePreference.setSummary(R.string.refreshing_account_try_again);
				return;
			}

			mExpirationDatePreference.setTitle(R.string.expiration_date);

			mExpirationDatePreference.setSummary(galririxAccount.getExpiryDate());

			accountCategory.addPreference(mExpirationDatePreference);
			accountCategory.addPreference(mAccountPreference);
		}
	}

	/**
	 * finish only schedules the close, so the selection screen chosen by ByteFormatter.isTablet is
	 * still started after it.
	 */
	public void changeHomeBase() {
		MainFolderActivity.changeHomeBase();
		this.finish();

		Intent intent = null;
		if (ByteFormatter.isTablet(this)) {
			intent = new Intent(this, SelectHBActivity.class);
		} else {
			intent = new Intent(this, SelectHBPhoneActivity.class);
		}
		startActivity(intent);
	}

	public void clearBeforeLogout() {
	}

	/**
	 * A matching logout still runs postActivityTask, as on success. A failed account lookup clears
	 * the progress flag, queues a failure toast and redraws the account section from whatever
	 * session info exists.
	 */
	public void error(int requestId, Response response) {
		TaskProgressDialog.dismissInstance();

		ResponseType type = ResponseType.fromClass(response.getClass());

		switch (type) {
		case LogoutResponse:
			if (mLogoutRequest == requestId) {
				GalririxApplication.getInstance().postActivityTask((Activity) this);
				TaskProgressDialog.dismissInstance();
			}

			break;
		case GetAccounResponse:
			isGetAccountInProgress = false;

			this.sendMessage(MESSAGE_SHOW_SHORT_TOAST, getString(R.string.getaccount_failed_message));

			this.sendEmptyMessage(MESSAGE_UPDATE_ACCOUNT);

			break;
		}
	}

	public Handler getDefaultHandler() {
		return handler;
	}

	/**
	 * Request 102 with result 1 from any sub-screen starts a sign-out; request 103, started by
	 * onGoProClicked, redraws the account section on RESULT_OK or 1031; every other combination
	 * goes to the superclass.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_SUBSETTINGS:
			switch (resultCode) {
			case RESULT_CODE_LOGOUT:
				mLogoutRequest = GalririxApplication.getInstance().signOut(this, this);

				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
			}

			break;
		case 103:
			switch (resultCode) {
			case Activity.RESULT_OK:
			case 1031:
				updateAccountSection();
				super.onActivityResult(requestCode, resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * requestWindowFeature must come before content is added; the account request starts before
	 * setupUI so the first updateAccountSection sees the in-progress flag.
	 */
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		refreshGalririxAccountInfo();
		setupUI();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.settings_menu, menu);

		return true;
	}

	/**
	 * The purchase screen opens only when session info exists, and its result comes back as
	 * request 103.
	 */
	public void onGoProClicked(View view) {
		if (GalririxApplication.getSessionInfo() != null)
			startActivityForResult(new Intent(this, PurchaseActivity.class), 103);
	}

	public void onLogout() {
		this.finish();
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.log_out:
			mLogoutRequest = GalririxApplication.getInstance().signOut(this, this);

			break;
		case R.id.change_home_base:
			changeHomeBase();

			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * All four screen keys open their activity under the same request code, so onActivityResult
	 * treats results from each of them alike; returning false leaves the click not marked as
	 * handled.
	 */
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals(KEY_SCREEN_NOTIFICATIONS)) {
			Intent intent = new Intent(this, SettingsNotificationsActivity.class);
			this.startActivityForResult(intent, REQUEST_CODE_SUBSETTINGS);
		} else if (preference.getKey().equals(KEY_SCREEN_STORAGE)) {
			Intent intent = new Intent(this, SettingsStorageActivity.class);
			this.startActivityForResult(intent, REQUEST_CODE_SUBSETTINGS);
		} else if (preference.getKey().equals(KEY_SCREEN_ABOUT)) {
			Intent intent = new Intent(this, SettingsAboutActivity.class);
			this.startActivityForResult(intent, REQUEST_CODE_SUBSETTINGS);
		} else if (preference.getKey().equals(KEY_SCREEN_ACCOUNT)) {
			Intent intent = new Intent(this, SettingsAccountActivity.class);
			this.startActivityForResult(intent, REQUEST_CODE_SUBSETTINGS);
		} else if (preference.getKey().equals(getString(R.string.KEY_PREF_EXPIRATION_DATE))) {
			// the expiration date entry opens nothing
		} else if (preference.getKey().equals(KEY_REBUILD_INDEX)) {
			displayRebuildIndexConfirmationDialog();
		}

		return false;
	}

	public void onRecentResourcesFilterClicked(View v) {
		AppPreferences.setFilterRecentResources(((CheckBox)v).isChecked());
	}

	/**
	 * For an account response the subscription is stored before the expiry check; an expired one
	 * sets result 1041 and finishes without a redraw, otherwise an update message is posted so the
	 * redraw runs on the handler's thread.
	 */
	public void onResponseReceived(int requestId, Response response) {
		ResponseType type = ResponseType.fromClass(response.getClass());

		switch (type) {
		case LogoutResponse:
			if (requestId == mLogoutRequest) {
				GalririxApplication.getInstance().postActivityTask((Activity) this);
				TaskProgressDialog.dismissInstance();
			}
			break;
		case GetAccounResponse:
			isGetAccountInProgress = false;

			final GetAccountResponse getAccountResponse = (GetAccountResponse)response;

			// save the received subscription to preferences
			AppPreferences.setSubscription(getAccountResponse.getSubscription());

			if (getAccountResponse.getSubscription().isSubscriptionExpired()) {
				setResult(1041);

				finish();

				return;
			}

			sendEmptyMessage(MESSAGE_UPDATE_ACCOUNT);
			break;
		}
	}

	public void onSwitchHBClicked(View v) {
		// Disabling the view first makes further taps on it do nothing while the switch starts.
		v.setEnabled(false);
		changeHomeBase();
	}

	public void sendEmptyMessage(int messageNumber) {
		handler.sendEmptyMessage(messageNumber);
	}

	public void sendMessage(int messageNumber, Object message) {
		// obtainMessage stores message in the Message obj field, and sendToTarget queues it on
		// handler.
		handler.obtainMessage(messageNumber, message).sendToTarget();
	}

	/**
	 * Same as error, except a matched logout also resets mLogoutRequest to -1 so a later callback
	 * with that id no longer matches.
	 */
	public void timeout(int requestId, Response response) {
		TaskProgressDialog.dismissInstance();

		ResponseType type = ResponseType.fromClass(response.getClass());

		switch (type) {
		case LogoutResponse:
			if (mLogoutRequest == requestId) {
				GalririxApplication.getInstance().postActivityTask((Activity) this);
				TaskProgressDialog.dismissInstance();

				mLogoutRequest = -1;
			}
			break;
		case GetAccounResponse:
			isGetAccountInProgress = false;

			sendMessage(MESSAGE_SHOW_SHORT_TOAST, getString(R.string.getaccount_failed_message));
			sendEmptyMessage(MESSAGE_UPDATE_ACCOUNT);
			break;
		}
	}
}
