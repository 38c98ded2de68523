/*
 * EditTextPreference that recolours all text in its row on every bind.
 */
package com.galririx.ui.settings;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

import unnamed.RequestUtil;

/**
 * Set preference text color to black.
 */
public class GalririxEditTextPreference extends EditTextPreference {

	public GalririxEditTextPreference(Context context) {
		super(context);
	}

	public GalririxEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalririxEditTextPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
    protected void onBindView(View view) { 
		super.onBindView(view);
		
		// Applied after super.onBindView so the framework's colours are overwritten.
		RequestUtil.setTextColorRecursive(view, 0xff000000);
    }


}
