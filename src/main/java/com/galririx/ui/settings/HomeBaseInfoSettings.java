/*
 * Settings row that shows the home base name and connection text, both from ByteFormatter, on a
 * blue button-selector background. It rereads both values on every bind rather than caching them.
 */
package com.galririx.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galririx.R;

import unnamed.ByteFormatter;
import unnamed.RequestUtil;

public class HomeBaseInfoSettings extends Preference {

	public HomeBaseInfoSettings(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public HomeBaseInfoSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeBaseInfoSettings(Context context) {
		super(context);
	}
	
	@Override
    protected void onBindView(View view) { 
		super.onBindView(view);
		
		// Set before the try, so the background applies even if a text lookup fails.
		RequestUtil.setBackgroundRecursive(view, R.drawable.blue_button_selector);
		
		// If the name view fails, the exception also skips the connection text.
		try {
			TextView hbNameView = (TextView) RequestUtil.findViewByIdRecursive(view, R.id.settings_hb_name);
			hbNameView.setText(ByteFormatter.getHomeBaseName(getContext()));
			TextView hbConnectionView = (TextView) RequestUtil.findViewByIdRecursive(view, R.id.settings_hb_connection);
			hbConnectionView.setText(ByteFormatter.formatConnection(getContext(), false));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


}
