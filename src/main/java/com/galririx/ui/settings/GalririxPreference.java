/*
 * Plain Preference whose row text is recoloured on every bind, applied after the framework binding
 * so it takes precedence.
 */
package com.galririx.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import unnamed.RequestUtil;

/**
 * Set preference text color to black.
 */
public class GalririxPreference extends Preference {

	
	public GalririxPreference(Context context) {
		super(context);
	}

	public GalririxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalririxPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
    protected void onBindView(View view) { 
		super.onBindView(view);
		
		// Recursive, so nested title and summary views are covered too.
		RequestUtil.setTextColorRecursive(view, 0xff000000);
    }
}
