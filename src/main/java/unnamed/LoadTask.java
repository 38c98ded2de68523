/*
 * Loads the adapter's items off the UI thread, then installs them on it. doInBackground records
 * the root and timeline flags and the view type, queries the items and fetches the recent list;
 * onPostExecute installs the list, adds headers at the top level, sorts, dismisses the progress
 * dialog, filters, resets the collage cache and refreshes the activity. onPreExecute schedules the
 * dialog 80 ms later, and ShowProgressRunnable shows it only if loading is still set.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

final class LoadTask extends AsyncTask {

	protected final Object doInBackground(Object aobj[]) {
		List list = new ArrayList();
		adapter.headerCount = 0;
		rootLevel = false;
		timelineRoot = false;
		rootLevel = adapter.isRootLevel();
		timelineRoot = adapter.isTimelineRoot();
		displayType = adapter.chooseViewType();
		list = adapter.loadItems();
		adapter.recentItems = ByteFormatter.getOwnedServers();
		return list;
	}

	protected final void onPostExecute(Object obj) {
		List list = (List) obj;
		adapter.items = list;
		adapter.headerCount = 0;
		// Headers go only at the top level: year headers for the timeline root, letter headers
		// otherwise.
		if (rootLevel)
			if (timelineRoot)
				adapter.addDateHeaders();
			else
				adapter.addAlphabetHeaders();
		adapter.sortItems();
		adapter.loading = false;
		TaskProgressDialog.dismissInstance();
		ByteFormatter.applyFilter(adapter.items, adapter.filter);
		if (adapter.isCollageMode())
			adapter.resetCache();
		adapter.notifyDataSetChanged();
		adapter.activity.updateTitle();
		adapter.activity.updateUI();
		adapter.activity.updateViewType(displayType, false);
		adapter.activity.onDataLoaded();
	}

	protected final void onPreExecute() {
		// The delay keeps fast loads from flashing a dialog.
		adapter.activity.getHandler().postDelayed(new ShowProgressRunnable(this),
				80L);
	}

	final MainFolderAdapter adapter;
	private boolean rootLevel;
	private LayoutMode displayType;
	private boolean timelineRoot;

	private LoadTask(MainFolderAdapter mainfolderadapter) {
		rootLevel = false;
		timelineRoot = false;
		adapter = mainfolderadapter;
	}

	LoadTask(MainFolderAdapter mainfolderadapter, byte byte0) {
		this(mainfolderadapter);
	}
}
