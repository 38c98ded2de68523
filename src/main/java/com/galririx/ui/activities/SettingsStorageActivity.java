/*
 * Shows the storage settings screen with two checkboxes, each set from AppPreferences and given a
 * change listener built with this activity. onCreate requests a titleless window, loads
 * settings_storage, makes the list transparent over the window background and then runs the setup,
 * which must follow the load for findPreference to find the keys.
 */
package com.galririx.ui.activities;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import unnamed.AppPreferences;
import unnamed.KeepFavoritesSettingListener;
import unnamed.KeepSharedSettingListener;
import unnamed.Logger2;

public class SettingsStorageActivity extends PreferenceActivity {
	public CheckBoxPreference mKeepFavorites;

	public CheckBoxPreference mKeepShared;
	private Logger2 mLogger;

	public SettingsStorageActivity() {
		super();
		// The logger name is "UI." plus the runtime simple class name, for example
		// UI.SettingsStorageActivity.
		this.mLogger = Logger2.getInstance("UI." + this.getClass().getSimpleName());
	}

	private void setupStorageSettings() {
		mKeepFavorites = (CheckBoxPreference)findPreference(GalririxApplication.getInstance().getString(R.string.KEY_KEEP_FAVORITES));
		mKeepFavorites.setChecked(AppPreferences.isKeepFavorites());
		mKeepFavorites.setOnPreferenceChangeListener(new KeepFavoritesSettingListener(this));

		mKeepShared = (CheckBoxPreference)findPreference(GalririxApplication.getInstance().getString(R.string.KEY_KEEP_SHARED));
		mKeepShared.setChecked(AppPreferences.isKeepShared());
		mKeepShared.setOnPreferenceChangeListener(new KeepSharedSettingListener(this));
	}

	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		this.addPreferencesFromResource(R.xml.settings_storage);

		this.getWindow().setBackgroundDrawableResource(R.color.screens_background_color);
		this.getListView().setCacheColorHint(0);
		this.getListView().setBackgroundColor(0);

		this.setupStorageSettings();
	}
}
