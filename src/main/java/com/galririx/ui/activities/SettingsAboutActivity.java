/*
 * Shows the about preferences from settings_about on a see-through list and attaches click
 * listeners to the terms and privacy entries, whose keys are read from string resources.
 */
package com.galririx.ui.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import unnamed.TermsClickListener;
import unnamed.PrivacyClickListener;

public class SettingsAboutActivity extends PreferenceActivity
{

    private void setupAboutSettings()
    {
        Preference p = findPreference(GalririxApplication.getInstance().getString(
                R.string.KEY_GALRIRIX_TERMS));
        p.setOnPreferenceClickListener(new TermsClickListener(this));
        p = findPreference(GalririxApplication.getInstance().getString(R.string.KEY_GALRIRIX_PRIVACY));
        p.setOnPreferenceClickListener(new PrivacyClickListener(this));
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before super.onCreate adds any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_about);
        getWindow().setBackgroundDrawableResource(R.color.screens_background_color);
        // A zero cache hint and a transparent list background let the window background set above
        // show through, also while scrolling.
        getListView().setCacheColorHint(0);
        getListView().setBackgroundColor(0x00000000);

        setupAboutSettings();
    }
}
