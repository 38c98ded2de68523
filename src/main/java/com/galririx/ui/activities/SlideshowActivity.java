/*
 * Plays a slideshow of the photos loaded for a parent resource id taken from the intent, with 0
 * when the extra is missing. startNextAnimation starts a SlideshowAnimTask only while an adapter
 * exists, photos remain and mStopped is false. onPause only sets mStopped, so a running animation
 * is not cut off but no further one starts.
 */
package com.galririx.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.galririx.R;

import unnamed.SlideshowAnimTask;
import unnamed.SlideshowLoadTask;
import unnamed.TileGrid;
import unnamed.SlideshowTileLayout;
import unnamed.ViewContainer;

public class SlideshowActivity extends Activity {

	public static final String EXTRA_PARET_RESOURCE_ID = "parent_resource_id";
	public SlideshowTileLayout mAdapter;
	public ViewContainer mContainer;
	public TileGrid mHelper;
	public boolean mStopped;

	public SlideshowActivity() {
		super();
	}

	public final void startNextAnimation() {
		// Example: with five photos and photoIndex 5 the check fails and the slideshow stops
		// advancing.
		if (mAdapter != null && 
				(mAdapter.photoIndex < mAdapter.photos.size() ? 1 : 0) != 0 && !(mStopped)) {
			new SlideshowAnimTask(this).execute();
		}
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(0x400, 0x400);
		this.setContentView(R.layout.activity_slideshow);
		mContainer = (ViewContainer)findViewById(R.id.container);
		
		// load the slides of the parent resource in the background
		new SlideshowLoadTask(this).execute(new Long[] { this.getIntent().getLongExtra(EXTRA_PARET_RESOURCE_ID, 0L) });
	}

	protected void onPause() {
		this.stopAnimation();
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		this.resetSlideshow();
		this.startSlideshow();
	}

	/**
	 * Tiles are cleared and mStopped is reset only once an adapter exists; before loading
	 * finishes, only the views are removed.
	 */
	public void resetSlideshow() {
		if (mContainer != null) {
			mContainer.removeAllViews();

			if (mAdapter != null) {
				mStopped = false;
				mAdapter.tiles.clear();
				mContainer.removeAllViews();
			}
		}
	}

	public void startSlideshow() {
		mStopped = false;
		this.startNextAnimation();
	}

	public void stopAnimation() {
		mStopped = true;
	}

}
