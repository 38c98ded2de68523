/*
 * Lists recent files as a folder screen in the RECENT category with an adapter built without a
 * filter. onCreate sets the category before base setup, registers this screen's handler with the
 * application under key 0, then refreshes messages.
 */
package com.galririx.ui.activities;

import android.os.Bundle;

import com.galririx.state.GalririxApplication;

import unnamed.ConnectionType;
import unnamed.DatabaseManager;
import unnamed.FileCategory;
import unnamed.FilteredListAdapter;
import unnamed.HomeBaseServer;

public class RecentActivity extends MainFolderActivity {

	@Override
	protected FilteredListAdapter getAdapter() {
		return new FilteredListAdapter(this, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mScreenType = FileCategory.RECENT;
		super.onCreate(savedInstanceState);
		GalririxApplication.getInstance().registerHandler(0, handler);
		refreshMessages();
	}

	@Override
	protected void onHomeBaseDiscovered() {
		super.onHomeBaseDiscovered();
		HomeBaseServer homeBase = DatabaseManager.getCurrentHomebase();
		// Requests a network reset only when a current home base exists and its connection type is
		// not None.
		if (homeBase != null && homeBase.getConnType() != ConnectionType.None) {
			GalririxApplication.getInstance().notifyNetworkReset();
		}
	}
}
