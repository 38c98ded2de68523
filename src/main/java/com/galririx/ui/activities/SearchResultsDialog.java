/*
 * Presents search result groups for one query in one library. Name matches come synchronously from
 * the local database; content matches are requested from the server only for library 1 when the
 * current home base is connected, supports search and the network is up. mReqResultGroupMap ties
 * each request id to its group so the response or timeout updates that group, and updateUI
 * refreshes the list on the UI thread. Tapping a group with results opens its
 * SearchDisplayActivity intent.
 */
package com.galririx.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ConnectionType;
import unnamed.DatabaseManager;
import unnamed.ByteFormatter;
import unnamed.HomeBaseServer;
import unnamed.Logger2;
import unnamed.Response;
import unnamed.ResponseType;
import unnamed.SearchRequest;
import unnamed.SearchResultGroup;
import unnamed.SearchResultsAdapter;
import unnamed.SearchResultsNotifyRunnable;
import unnamed.SearchTask;

public class SearchResultsDialog extends BaseActivity implements OnItemClickListener {
	public SearchResultsAdapter mAdapter;
	/**
	 * Maps an asynchronous request id to the result group that its response or timeout updates.
	 */
	private Map mReqResultGroupMap = new HashMap();
	public Logger2 mLogger = Logger2.getInstance("UI." + getClass().getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int libId = getIntent().getIntExtra("LibIds", -1);
		String searchedKeyword = getIntent().getStringExtra("query");
		setTitle(String.format(getString(R.string.galririx_search), searchedKeyword));
		// A missing "LibIds" extra yields -1, which shows an error message and closes the dialog
		// before any layout is set.
		if (libId == -1) {
			ByteFormatter.showMessage(this, new Handler(), getString(R.string.unknown_library));
			finish();
			return;
		}
		setContentView(R.layout.search_dialog_layout);
		ListView listView = (ListView) findViewById(R.id.results_list);
		mAdapter = new SearchResultsAdapter(this, null);
		Intent intent = new Intent(this, SearchDisplayActivity.class);
		intent.putExtra("query", getIntent().getStringExtra("query"));
		SearchResultGroup searchResultGroup = new SearchResultGroup(intent, getString(R.string.name_results), 0, true);
		// The library id is narrowed to a byte for the local name search, which runs synchronously
		// during onCreate.
		List<Long> results = DatabaseManager.searchFilesByName(getIntent().getStringExtra("query"), (byte)libId);
		searchResultGroup.onResultsReceived(results.toArray(new Long[0]));
		mAdapter.addSearchResultGroup(searchResultGroup);
		HomeBaseServer homebase = DatabaseManager.getCurrentHomebase();
		if (libId == 1
				&& homebase != null
				&& homebase.getConnType() != ConnectionType.None
				&& homebase.supportsSearch()
				&& GalririxApplication.getInstance().isNetworkConnected()) {
			Intent intent2 = new Intent(this, SearchDisplayActivity.class);
			intent2.putExtra("query", getIntent().getStringExtra("query"));
			searchResultGroup = new SearchResultGroup(intent2, getString(R.string.content_results), 0, true);
			mAdapter.addSearchResultGroup(searchResultGroup);
			SearchRequest searchRequest = new SearchRequest(getIntent().getStringExtra("query"), libId);
			searchRequest.addListener(this);
			// Registers the group under the id returned when the request starts, which is the id
			// later passed to onResponseReceived and timeout.
			mReqResultGroupMap.put(searchRequest.executeTaskAsync(), searchResultGroup);
		}
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		SearchResultGroup searchResultGroup = (SearchResultGroup) mAdapter.getItem(position);
		if (searchResultGroup.getResultsCount() != 0) {
			// start activity if we have some results
			startActivity(searchResultGroup.getIntent());
		}
	}

	@Override
	public void onResponseReceived(int reqId, Response request) {
		super.onResponseReceived(reqId, request);
		switch (ResponseType.fromClass(request.getClass())) {
		case SearchResponse:
			SearchTask searchTask = (SearchTask) request;
			// Converts the task's result list to a Long array, the form the group accepts.
			Long[] resultIds = (Long[]) searchTask.getResults().toArray(new Long[0]);
			((SearchResultGroup) mReqResultGroupMap.get(reqId)).onResultsReceived(resultIds);
			updateUI();
			break;
		}
	}

	@Override
	public boolean shouldFinishOnDBVersionChangedError() {
		return true;
	}

	@Override
	public void timeout(int reqId, Response request) {
		super.onResponseReceived(reqId, request);
		switch (ResponseType.fromClass(request.getClass())) {
		case SearchResponse:
			((SearchResultGroup) mReqResultGroupMap.get(reqId)).requestTimedOut();
			updateUI();
			break;
		}
	}

	@Override
	protected void updateUI() {
		super.updateUI();
		// Goes through runOnUiThread so the refresh is safe to call from response and timeout
		// callbacks.
		runOnUiThread(new SearchResultsNotifyRunnable(this));
	}
}
