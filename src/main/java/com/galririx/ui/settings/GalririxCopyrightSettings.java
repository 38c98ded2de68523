package com.galririx.ui.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galririx.R;

import java.util.Calendar;

import unnamed.RequestUtil;

public class GalririxCopyrightSettings extends Preference {

	private String copyrightText = "";
	
	public GalririxCopyrightSettings(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		buildCopyrightText(context);
	}

	public GalririxCopyrightSettings(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildCopyrightText(context);
	}

	public GalririxCopyrightSettings(Context context) {
		super(context);
		buildCopyrightText(context);
	}
	
	/**
	 * The year is taken at construction time, so an instance that lives past New Year keeps the
	 * old year.
	 */
	private void buildCopyrightText(Context context) {
		Calendar cal = Calendar.getInstance();
		
		// The resource must contain a format specifier that accepts an int year, or String.format
		// throws.
		copyrightText = String.format(context.getString(R.string.copyright_text), cal.get(Calendar.YEAR));
	}
	
	@Override
    protected void onBindView(View view) { 
		super.onBindView(view);
		
		// A missing or mistyped view is printed and skipped.
		try {
			TextView copyrightTextView = (TextView) RequestUtil.findViewByIdRecursive(view, R.id.settings_copyright_text);
			copyrightTextView.setText(copyrightText);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
