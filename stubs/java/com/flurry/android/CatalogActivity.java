/*
 * Stand-in for the Flurry AppCircle SDK's catalog screen (com.flurry.android.CatalogActivity). It shows
 * no catalog: there is no header image, and clicks do nothing.
 */
package com.flurry.android;

import android.app.Activity;
import android.view.View;

import unnamed.HeaderImage;

public class CatalogActivity extends Activity implements View.OnClickListener {

	/** The SDK's obfuscated accessor of the catalog state behind the activity. */
	public static CatalogActivity c(CatalogActivity activity) {
		return activity;
	}

	public HeaderImage getHeaderImage() {
		return null;
	}

	public void onClick(View view) {
	}
}
