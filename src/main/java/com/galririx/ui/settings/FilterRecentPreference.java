/*
 * Settings row whose checkbox is set from AppPreferences.isFilterRecentResources on every bind;
 * this code only displays the saved value and never writes it back.
 */
package com.galririx.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.galririx.R;

import unnamed.AppPreferences;
import unnamed.RequestUtil;

public class FilterRecentPreference extends Preference {

	public FilterRecentPreference(Context context) {
		super(context);
	}

	public FilterRecentPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterRecentPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
    protected void onBindView(View view) { 
		super.onBindView(view);
		
		// If the checkbox is missing or of another type, the exception is printed and the row
		// binds without it.
		try {
			CheckBox filterCheckbox = (CheckBox) RequestUtil.findViewByIdRecursive(view, R.id.filter_recent_checkbox);
			filterCheckbox.setChecked(AppPreferences.isFilterRecentResources());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


}
