/*
 * CheckBoxPreference that recolours all text in its row on each bind, so recycled row views are
 * recoloured too.
 */
package com.galririx.ui.settings;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

import unnamed.RequestUtil;

/**
 * Set preference text color to black.
 */
public class GalririxCheckBoxPreference extends CheckBoxPreference {

	public GalririxCheckBoxPreference(Context context) {
		super(context);
	}

	public GalririxCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalririxCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
    protected void onBindView(View view) { 
		super.onBindView(view);
		
		// Runs after the framework binding so the colour overrides whatever the default binding
		// applied.
		RequestUtil.setTextColorRecursive(view, 0xff000000);
    }


}
