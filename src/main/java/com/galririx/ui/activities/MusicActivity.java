/*
 * Shows the music library in three tabs (artists, songs, albums) through one MusicFolderAdapter,
 * and lets the user drill from an artist into its albums and from an album into its tracks.
 * getAdapter builds the adapter and starts a MusicResourceLoadTask, and message 3 in handleMessage
 * starts that task again. Drill-down state lives in currentResource, prevViewType and
 * previousArtist: onItemClick sets them, back in onKeyDown steps up one level, and a tab click
 * clears them. Opening the context menu stores the pressed view and the item's index in
 * mResources.items, and onContextItemSelected reads both back to choose the action's target.
 */
package com.galririx.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.view.ResourceView;

import unnamed.Album;
import unnamed.Artist;
import unnamed.ByteFormatter;
import unnamed.FileInfoRequest;
import unnamed.LibraryItem;
import unnamed.GroupMode;
import unnamed.HomeBaseServer;
import unnamed.ImageCache;
import unnamed.LibraryIndex;
import unnamed.MusicFolderAdapter;
import unnamed.ResourceViewType;
import unnamed.MusicResourceLoadTask;
import unnamed.ThumbSize;
import unnamed.TransferItem;

public class MusicActivity extends MainFolderActivity implements View.OnClickListener {
	public MusicFolderAdapter mAdapter;
	private ImageView mAlbumCover;
	/**
	 * Adapter mode to restore on back; non-null means a drill-down is open, which is what makes
	 * onKeyDown handle back itself.
	 */
	private GroupMode prevViewType;
	/**
	 * Artist drilled into, kept so that back from one of its albums returns to that artist's
	 * albums instead of the full library.
	 */
	private Artist previousArtist;
	public LibraryIndex mResources;
	/**
	 * Item whose name and counts fill the header; null means the top-level list.
	 */
	private TransferItem currentResource;
	/**
	 * Row whose context menu was opened last; the chosen action attaches its item to this view.
	 */
	private View mSelectedView;

	/**
	 * Clears all drill-down state at once; the album cover is not hidden here, so callers hide it
	 * themselves.
	 */
	private void resetState() {
		prevViewType = null;
		previousArtist = null;
		currentResource = null;
	}

	private void setActiveTab(int tabId) {
		if (mCurrentTab == tabId)
			return;
		// Resets the adapter to the full library before changing mode, so a drilled-in track list
		// is replaced.
		mAdapter.setData(mResources);
		switch (tabId) {
		case R.id.tab1:
			mAdapter.setMode(GroupMode.Artists);
			setSelectedTab(R.id.tab1);
			break;
		case R.id.tab2:
			mAdapter.setMode(GroupMode.Songs);
			setSelectedTab(R.id.tab2);
			break;
		case R.id.tab3:
			mAdapter.setMode(GroupMode.Albums);
			setSelectedTab(R.id.tab3);
			break;
		default:
			break;
		}
		// Saved scroll positions pushed by onItemClick belong to the old tab and are dropped.
		mFolderIndexesList.clear();
		onDataLoaded();
		// An unknown id leaves the adapter mode unchanged but is still stored as the current tab.
		mCurrentTab = tabId;
		updateStatusBar();
		updateTitle();
	}

	@Override
	protected MusicFolderAdapter getAdapter() {
		// mAdapter is assigned before the load task is created, so the adapter already exists
		// whenever the task works against this activity.
		mAdapter = new MusicFolderAdapter(this);
		new MusicResourceLoadTask(this).execute();
		return mAdapter;
	}

	@Override
	public CharSequence getContextStatus() {
        CharSequence status;
		if (currentResource instanceof Artist) {
			Artist a = (Artist) currentResource;
			// Artist status shows album and track counts; albums choose the string by track count:
			// 2 tracks uses songs_status, 1 or 0 uses song_status.
			status = String.format(getString(R.string.artists_songs_status), a.getAlbumCount(), a.getTrackCount());
		} else if (currentResource instanceof Album) {
			Album al = (Album) currentResource;
			status = String.format(getString(al.getTrackCount() > 1 ? R.string.songs_status : R.string.song_status), al.getTrackCount());
		} else {
            status = mAdapter.pickLayout();
        }
		return status;
	}

	public CharSequence getHeaderSubtitle() {
        CharSequence headerSubtitle;
		if (currentResource instanceof Artist) {
			Artist a = (Artist) currentResource;
			headerSubtitle = String.format(getString(R.string.artists_songs_status), a.getAlbumCount(), a.getTrackCount());
		} else if (currentResource instanceof Album) {
			Album al = (Album) currentResource;
			// Differs from getContextStatus only for albums, which show the track count and the
			// summed track size as a readable file size.
			headerSubtitle = String.format(getString(R.string.album_summary), al.getTrackCount(), ByteFormatter.formatFileSize(al.getTrackSizeSum()));
		} else {
            headerSubtitle = mAdapter.pickLayout();
        }
		return headerSubtitle;
	}

	@Override
	public int getTabCount() {
		return 3;
	}

	@Override
	public String getTabName(int i) {
        String tabName;
		// Tab numbers start at 1: 1 artists, 2 songs, 3 albums; any other number gives null.
		switch (i) {
		case 1:
			tabName = getString(R.string.tab_artists);
			break;
		case 2:
			tabName = getString(R.string.tab_songs);
			break;
		case 3:
			tabName = getString(R.string.tab_albums);
			break;
		default:
			tabName = null;
		}
		return tabName;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Message 3 reloads the library; every message still goes on to the superclass.
		case 3:
			new MusicResourceLoadTask(this).execute();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// Clicking the tab already selected keeps any drill-down. Any other tab click leaves a
		// drill-down first.
		if (mCurrentTab == v.getId())
			return;
		// State is cleared before setActiveTab so the title it sets is the music dashboard title,
		// not the old drilled item.
		resetState();
		if (mAlbumCover != null) {
			mAlbumCover.setVisibility(View.GONE);
		}
		setActiveTab(v.getId());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        boolean onActionStarted = true;
		LibraryItem r;
		ResourceView v;

		// A missing extra gives -1, as does an item indexOf could not find, so both end here with
		// the event consumed and no action.
		int id = item.getIntent().getIntExtra("resource_id", -1);
		View activeView = mSelectedView;

		if (id == -1) {
			return true;
		}
		r = (LibraryItem) mResources.items.get(id);

		switch (item.getItemId()) {
		case R.id.open_cached:
			openCachedResource(r);
			break;
		case R.id.open:
			v = null;
			// Only a ResourceView is attached to the item; any other view leaves null.
			if (activeView != null && activeView instanceof ResourceView)
				v = (ResourceView) activeView;

			r.setView(v);
			openResource(r, v, false);
			break;
		case R.id.redownload:
			if (r != null) {
				// Marks the item incomplete so the following download starts it again.
				r.setComplete(false);
				r.onFinished();
			}
			// a redownload continues as a normal download
		case R.id.download:
			v = null;
			if (activeView != null && activeView instanceof ResourceView)
				v = (ResourceView) activeView;
			if (r != null) {
				r.setView(v);
				// Downloads only while external storage is mounted; otherwise a toast explains and
				// nothing starts.
				if (ByteFormatter.isExternalStorageMounted(true)) {
					onStartDownload(r);
				} else {
					Toast.makeText(this, getString(R.string.sd_card_not_mounted), Toast.LENGTH_SHORT).show();
				}
			}
			// The row is refreshed whether or not the download started.
			refreshView(activeView);
			break;
		case R.id.stream:
			v = null;
			if (activeView != null && activeView instanceof ResourceView)
				v = (ResourceView) activeView;
			r.setView(v);
			streamResource(r, v);
			break;
		case R.id.share:
			if (r != null) {
				// Sets the favorite flag only when it is unset, since toggling would otherwise
				// clear it.
				if (!r.isFavorite()) {
					r.toggleFavorite();
				}
				mAdapter.selectItem(r);
				GalririxApplication.setReady(true);
				shareResource(MusicFolderAdapter.getSelectedIds());
			}
			break;
		default:
			// Any other menu item names a server by its "uuid" extra; owned servers are searched
			// linearly and the first match wins.
			String uuid = item.getIntent().getStringExtra("uuid");
			HomeBaseServer ownerServer = null;

			for (HomeBaseServer hub : (java.util.List<HomeBaseServer>) mOwnedServers) {
				if (hub.getUuid().equals(uuid)) {
					ownerServer = hub;
					break;
				}
			}

			if (ownerServer != null) {
				FileInfoRequest request = new FileInfoRequest(r, ownerServer);
				request.addListener(this);
				request.executeTaskAsync();
				ByteFormatter.showToast(GalririxApplication.getInstance(), GalririxApplication.getInstance().getHandler(), getString(R.string.download_to_lte_request_start));
				// A request to a matched server consumes the event; no match returns false so the
				// menu system can handle the item.
				return true;
			} else {
				onActionStarted = false;
				break;
			}
		}

		return onActionStarted;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAlbumCover = (ImageView) findViewById(R.id.album_cover);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		TransferItem midItem;
		ResourceViewType category;
		Intent i;

		// With menuInfo the menu came from a list row, whose tag gives the category; only MUSIC
		// and OTHER rows supply an item. Without it the view itself carries the item.
		if (menuInfo != null) {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			category = (ResourceViewType) info.targetView.getTag();
			midItem = null;
			if (category == ResourceViewType.MUSIC || category == ResourceViewType.OTHER) {
				midItem = (TransferItem) info.targetView.getTag(R.id.context_menu_resource);
				if (midItem != null) {
					mSelectedView = info.targetView;
				}
			}
		} else {
			midItem = (TransferItem) v.getTag(R.id.context_menu_resource);
			mSelectedView = v;
		}

		// The menu is rebuilt only when an item was found; otherwise it is left as passed in.
		if (midItem != null) {
			menu.clear();
			getMenuInflater().inflate(R.menu.resource_context_menu, menu);
			i = new Intent();
			// Index passed to onContextItemSelected as "resource_id"; an item not in
			// mResources.items gives -1.
			int index = mResources.items.indexOf(midItem);
			i.putExtra("resource_id", index);
			menu.setHeaderTitle(midItem.getName());
			setupContextMenu(menu, midItem, i);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		TransferItem o = mAdapter.getResource(position);
		// An album shows its tracks in Songs mode with a cover from its last track's thumbnail; an
		// artist shows all its tracks in Albums mode. Both push the first visible position onto
		// mFolderIndexesList.
		if (o instanceof Album) {
			currentResource = o;
			Album a = (Album) o;
			mAdapter.loadData(a.getTracks());
			prevViewType = mAdapter.getMode();
			mAdapter.setMode(GroupMode.Songs);
			ImageCache.getInstance().display(mAlbumCover, a.getLastTrack(), R.drawable.thumb_audio, ThumbSize.THUMB, this);
			mAlbumCover.setVisibility(View.VISIBLE);
			updateStatusBar();
			onDataLoaded();
			findViewById(R.id.screen_header).setVisibility(View.VISIBLE);
			mFolderIndexesList.addLast(mCurrentAbsListView.getFirstVisiblePosition());
		} else if (o instanceof Artist) {
			currentResource = o;
			Artist a = (Artist) o;
			mAdapter.loadData(a.getAllTracks());
			prevViewType = mAdapter.getMode();
			previousArtist = a;
			mAdapter.setMode(GroupMode.Albums);
			updateStatusBar();
			onDataLoaded();
			findViewById(R.id.screen_header).setVisibility(View.VISIBLE);
			mFolderIndexesList.addLast(mCurrentAbsListView.getFirstVisiblePosition());
		} else {
			super.onItemClick(parent, view, position, id);
		}
		updateTitle();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = true;
		// Back is handled here only inside a drill-down; while sharing it shares the selection or
		// leaves share mode instead of navigating.
		if (keyCode == KeyEvent.KEYCODE_BACK && prevViewType != null) {
			if (GalririxApplication.isSharing()) {
				if (mSelectMoreFilesToShare) {
					shareResource(MusicFolderAdapter.getSelectedIds());
				} else
					exitShareMode();
			} else {
				mAlbumCover.setVisibility(View.GONE);
				// Example: Artists tab, tap an artist (prev Artists, mode Albums), tap an album
				// (prev Albums, mode Songs). First back restores Albums for that artist and sets
				// prev to Artists; the second back reaches the else branch, restores Artists mode
				// with the full library and clears state.
				if (previousArtist != null && mAdapter.getMode() == GroupMode.Songs) {
					mAdapter.setMode(prevViewType);
					mAdapter.loadData(previousArtist.getAllTracks());
					prevViewType = GroupMode.Artists;
					currentResource = previousArtist;
				} else {
					mAdapter.setMode(prevViewType);
					mAdapter.setData(mResources);
					resetState();
				}
				onDataLoaded();
				updateStatusBar();
				updateTitle();
			}
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
	}

	@Override
	public boolean supportsTabs() {
		return true;
	}

	@Override
	public void updateTitle() {
		// Header shows the drilled item's name, or the music dashboard title at top level.
		String title = (currentResource != null) ? currentResource.getName() : getString(R.string.dashboard_music);
		((TextView) findViewById(R.id.screen_header_title)).setText(title);
		((TextView) findViewById(R.id.screen_header_subtitle)).setText(getHeaderSubtitle());
		findViewById(R.id.screen_header).setVisibility(View.VISIBLE);
	}
}
