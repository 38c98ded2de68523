/*
 * Settings row that shows the app version name, formatted into a string resource once in every
 * constructor and written into the version view on each bind.
 */
package com.galririx.ui.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galririx.R;

import unnamed.RequestUtil;

public class GalririxInfoSettings extends Preference {

	
	/**
	 * Stays empty if the package lookup fails, so the row then shows a blank version.
	 */
	private String versionText = "";
	
	public GalririxInfoSettings(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		loadVersionText(context);
	}

	public GalririxInfoSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		loadVersionText(context);
	}

	public GalririxInfoSettings(Context context) {
		super(context);
		
		loadVersionText(context);
	}

	private void loadVersionText(Context context) {
		try {
			// Flag 0 requests plain package info, and versionName is passed as the resource's
			// format argument.
			versionText = getContext().getString(R.string.galririx_version, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onBindView(View view) { 
		super.onBindView(view);
		
		// A lookup or cast failure is printed and leaves the text unchanged.
		try {
			TextView versionTextView = (TextView) RequestUtil.findViewByIdRecursive(view, R.id.settings_about_version);
			versionTextView.setText(versionText);
		} catch (Exception e) {
			e.printStackTrace();
		}	
    }
}
