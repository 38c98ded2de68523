/*
 * Screen without UI that reads the "open_queue_screen" extra, clears transfer counts and count
 * notifications when it is true, stores the flag for the queue screen, then finishes itself.
 */
package com.galririx.ui.activities;

import com.galririx.state.GalririxApplication;

import unnamed.AppPreferences;

public class OpenQueueScreenActivity extends BaseActivity {
	@Override
	protected void onResume() {
		super.onResume();
		openScreen();
	}

	@Override
	protected void onStart() {
		super.onStart();
		openScreen();
	}

	public void openScreen() {
		boolean queue = false;
		// A missing intent or extra leaves false, which is still stored so a stale request is
		// cleared.
		if (getIntent() != null)
			queue = getIntent().getBooleanExtra("open_queue_screen", queue);

		if (queue) {

			AppPreferences.resetTransferCounts();
			GalririxApplication.getInstance().clearCountNotifications();
		}

		AppPreferences.setShouldOpenQueue(queue);
		finish();
	}

	@Override
	public boolean shouldFinishOnDBVersionChangedError() {
		return false;
	}

}
