/*
 * Shows the notification settings screen and binds six checkboxes to stored app preferences.
 * onCreate loads settings_notifications, makes the list transparent over the window background and
 * then runs the setup methods. Each setup looks a checkbox up by its string-resource key, sets its
 * checked state from AppPreferences and attaches a change listener built with this activity. The
 * setups must follow the load, since findPreference only searches preferences already added.
 */
package com.galririx.ui.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import unnamed.AppPreferences;
import unnamed.ConnectivityIconSettingListener;
import unnamed.DownloadCompleteSettingListener;
import unnamed.DownloadProgressSettingListener;
import unnamed.UploadCompleteSettingListener;
import unnamed.UploadProgressSettingListener;
import unnamed.VibrateSettingListener;

/**
 * The checkbox fields are filled in by the setup methods and stay null until onCreate has run.
 */
public class SettingsNotificationsActivity extends PreferenceActivity {
	public CheckBoxPreference mNotifyDownloadComplete;

	public CheckBoxPreference mNotifyDownloadProgress;

	public CheckBoxPreference mNotifyUploadComplete;

	public CheckBoxPreference mNotifyUploadProgress;

	public CheckBoxPreference mNotifyVibrate;

	public CheckBoxPreference mShowConnectivityIcon;

	private void setupConnectivityNotificationSettings() {
		mShowConnectivityIcon = (CheckBoxPreference)findPreference(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_CONNECTION));
		// The checked state is taken from AppPreferences rather than from the value the preference
		// framework saved under the key, so the box reflects what AppPreferences holds.
		mShowConnectivityIcon.setChecked(AppPreferences.isNotifyConnection());
		mShowConnectivityIcon.setOnPreferenceChangeListener(new ConnectivityIconSettingListener(this));
	}

	private void setupDownloadNotificationSettings() {
		mNotifyDownloadProgress = (CheckBoxPreference)findPreference(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_DOWNLOAD_PROGRESS));
		mNotifyDownloadProgress.setChecked(AppPreferences.isNotifyDownloadProgress());
		mNotifyDownloadProgress.setOnPreferenceChangeListener(new DownloadProgressSettingListener(this));
		mNotifyDownloadComplete = (CheckBoxPreference)findPreference(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_DOWNLOAD_COMPLETE));
		mNotifyDownloadComplete.setChecked(AppPreferences.isNotifyDownloadComplete());
		mNotifyDownloadComplete.setOnPreferenceChangeListener(new DownloadCompleteSettingListener(this));
	}

	/**
	 * The order of the four setups has no effect, since each one only looks up and sets its own
	 * keys and fields.
	 */
	private void setupNotificationSettings() {
		this.setupConnectivityNotificationSettings();
		this.setupDownloadNotificationSettings();
		this.setupUploadNotificationSettings();
		this.setupVibrateSettings();
	}

	private void setupUploadNotificationSettings() {
		mNotifyUploadProgress = (CheckBoxPreference)findPreference(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_UPLOAD_PROGRESS));
		mNotifyUploadProgress.setChecked(AppPreferences.isNotifyUploadProgress());
		mNotifyUploadProgress.setOnPreferenceChangeListener(new UploadProgressSettingListener(this));
		mNotifyUploadComplete = (CheckBoxPreference)findPreference(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_UPLOAD_COMPLETE));
		mNotifyUploadComplete.setChecked(AppPreferences.isNotifyUploadComplete());
		mNotifyUploadComplete.setOnPreferenceChangeListener(new UploadCompleteSettingListener(this));
	}

	private void setupVibrateSettings() {
		mNotifyVibrate = (CheckBoxPreference)findPreference(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_VIBRATE));
		mNotifyVibrate.setChecked(AppPreferences.isNotifyVibrate());
		mNotifyVibrate.setOnPreferenceChangeListener(new VibrateSettingListener(this));
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before super.onCreate and before any content is added,
		// as the platform requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		this.addPreferencesFromResource(R.xml.settings_notifications);

		getWindow().setBackgroundDrawableResource(R.color.screens_background_color);
		getListView().setCacheColorHint(0);
		getListView().setBackgroundColor(0);

		this.setupNotificationSettings();
	}
}
