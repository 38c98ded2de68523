/*
 * ListPreference that recolours all text in its row on every bind. It has only the XML-inflation
 * constructor.
 */
package com.galririx.ui.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import unnamed.RequestUtil;

/**
 * Set preference text color to black.
 */
public class GalririxListPreference extends ListPreference {


	public GalririxListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void onBindView(View view) { 
		super.onBindView(view);
		
		// Runs after super so the colour sticks.
		RequestUtil.setTextColorRecursive(view, 0xff000000);
    }


}
