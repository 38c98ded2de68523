/*
 * Settings row that shows the current account plan on a green button-selector background. It reads
 * the session from GalririxApplication on every bind and picks the upgrade button's visibility and
 * label from the plan and the subscription state.
 */
package com.galririx.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import unnamed.GalririxAccount;
import unnamed.RequestUtil;

public class GalririxAccountInfoPreference extends Preference {

	public GalririxAccountInfoPreference(Context context) {
		super(context);
	}

	public GalririxAccountInfoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalririxAccountInfoPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
    protected void onBindView(View view) { 
		super.onBindView(view);
		
		RequestUtil.setBackgroundRecursive(view, R.drawable.green_button_selector);
		
		try {
			GalririxAccount session = GalririxApplication.getSessionInfo();
			// With no session, the row keeps its layout defaults.
			if (session != null) {
				TextView tier = (TextView) RequestUtil.findViewByIdRecursive(view, R.id.current_plan);
				if (tier != null) {
					tier.setText(session.plan.toString());
					
					Button button = (Button) RequestUtil.findViewByIdRecursive(view, R.id.gopro_button);
					// The button is hidden only for a paid plan whose getExpiryMillis returns 0;
					// every other case shows it.
					if (session.plan.isPaidPlan() && session.getExpiryMillis() == 0) {
						button.setVisibility(View.GONE);
					} else {
						button.setVisibility(View.VISIBLE);
					}
					
					// Label precedence: subscribed wins, then paid plan gives the extend text, and
					// anything else keeps the go-pro text.
					int textId = R.string.go_pro_button;
					if (session.isSubscribed()) {
						textId = R.string.go_pro_for_free_button;
					} else if (session.plan.isPaidPlan()) {
						textId = R.string.extend_button;
					}
					
					button.setText(textId);
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }


}
