/*
 * Shows search results as a folder screen: the adapter lists the file ids passed in the
 * "search_results" extra, and the keyword from "query" is kept for getSearchedKeyword. onCreate
 * unregisters the handler from application key 3, uses an action bar without buttons and no
 * options menu is shown.
 */
package com.galririx.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import unnamed.FolderIdListAdapter;

public class SearchDisplayActivity extends MainFolderActivity {
	private String mSearchedKeyword;

	@Override
	protected FolderIdListAdapter getAdapter() {
		Intent intent = getIntent();
		// When the extra is absent, null ids are passed to the adapter.
		long[] resultIds = intent.getLongArrayExtra("search_results");
		return new FolderIdListAdapter(this, null, resultIds);
	}

	@Override
	public int getEmptyStringId() {
		return R.string.no_results;
	}

	public String getSearchedKeyword() {
		return mSearchedKeyword;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after base setup, so this screen's handler is removed from application key 3.
		GalririxApplication.getInstance().removeHandler(3, handler);
		mSearchedKeyword = getIntent().getStringExtra("query");
		setupNoButtonsActionBar();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean shouldFinishOnDBVersionChangedError() {
		return true;
	}
}
