/*
 * Settings row that shows the signed-in user's email from AppPreferences on a red button-selector
 * background each time the row is bound.
 */
package com.galririx.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galririx.R;

import unnamed.AppPreferences;
import unnamed.RequestUtil;

public class EmailInfoSettings extends Preference {

	public EmailInfoSettings(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public EmailInfoSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmailInfoSettings(Context context) {
		super(context);
	}
	
	@Override
    protected void onBindView(View view) { 
		super.onBindView(view);
		
		// The background is applied before the lookup, so it still takes effect if the email
		// lookup below throws.
		RequestUtil.setBackgroundRecursive(view, R.drawable.red_button_selector);
		
		// A missing email view or failed cast is printed and swallowed, leaving the text unset.
		try {
			TextView emailView = (TextView) RequestUtil.findViewByIdRecursive(view, R.id.settings_user_email);
			emailView.setText(AppPreferences.getUserEmail());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
