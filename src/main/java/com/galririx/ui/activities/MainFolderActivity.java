/*
 * Drives a library browsing screen: it shows the resources below a parent item as a list, grid or
 * collage, lets the user step into libraries, folders and timeline months and back out, and acts
 * on single files by opening, streaming, downloading, marking favorite, uploading or sharing them.
 * The current parent is kept both in mParent and in the MainFolderAdapter, and mNavigationStack
 * records the parents above it so the back key can climb out again. Requests and transfers report
 * back through the ResponseListener callbacks and through messages routed to handleMessage, and
 * most of these paths end in a reload or notifyDataSetChanged on the adapter followed by updateUI.
 * Sharing mode is global state held by GalririxApplication together with the static selection in
 * MainFolderAdapter, and exitShareMode is where this class leaves it.
 */
package com.galririx.ui.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galririx.R;
import com.galririx.services.GalririxPlayerService;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.view.ResourceView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import unnamed.AlertDialogs;
import unnamed.Analytics;
import unnamed.RequestUtil;
import unnamed.AppPreferences;
import unnamed.AutoPlayDownloadClickListener;
import unnamed.ByteFormatter;
import unnamed.ConnectionType;
import unnamed.Nameable;
import unnamed.DatabaseManager;
import unnamed.DateHeaderItem;
import unnamed.DbContentListener;
import unnamed.DownloadStatus;
import unnamed.FavoriteUpdateRequest;
import unnamed.FileCategory;
import unnamed.FileDownloadTask;
import unnamed.FileInfoRequest;
import unnamed.FolderSharingClickListener;
import unnamed.GroupMode;
import unnamed.HomeBaseServer;
import unnamed.InboxRequest;
import unnamed.ItemType;
import unnamed.LayoutMode;
import unnamed.LibraryItem;
import unnamed.Logger2;
import unnamed.LocalFileResource;
import unnamed.MainFolderAdapter;
import unnamed.MainFolderEmptyViewRunnable;
import unnamed.MainFolderNavigateRunnable;
import unnamed.MainFolderNotifyRunnable;
import unnamed.MainFolderShakeListener;
import unnamed.MediaCategory;
import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.ResponseType;
import unnamed.ResourceDownloadToastRunnable;
import unnamed.ServerErrorCode;
import unnamed.SharingFlag;
import unnamed.StatusResponse;
import unnamed.SyncState;
import unnamed.TaskProgressDialog;
import unnamed.TransferItem;
import unnamed.ResourceViewListener;
import unnamed.TransferState;

/**
 * Protected members such as getAdapter, getCategoryType, getParentId, discoverHBIfNeeded and
 * isUploadSupported are the points where a subclass can change how the screen is built and what it
 * offers.
 */
public class MainFolderActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		ResponseListener, DbContentListener, ResourceViewListener {

	/**
	 * Bundle keys for saved state; onSaveInstanceState and onRestoreInstanceState write the same
	 * strings as literals, so a rename has to change both places together.
	 */
	private static final String KEY_NAVIGATION_STACK = "navigation_stack";
	private static final String KEY_SELECTED_TAB = "selected_tab";
	private static final String KEY_SAVED_VIEW_TYPE = "saved_view_type";
	private static final String KEY_OWNED_HB_SERVERS = "owned_servers";
	private static final float SHAKE_ACCEL_VALUE_PHONE = 2f;
	private static final float SHAKE_ACCEL_VALUE_TABLET = 7f;
	/**
	 * Static, so it outlives a single activity instance; -1 means no share session. shareResource
	 * draws a random id once and passes the same id to every SendMessageActivity launch until
	 * exitShareMode, clearStates or clearBeforeLogout sets it back to -1.
	 */
	private static int mShareContextId = -1;
	/**
	 * Content area size in pixels, shared through static fields; calculateHeaderHeight overwrites
	 * both, and these starting values hold until it runs.
	 */
	public static int CONTENT_HEIGHT = 80;
	public static int CONTENT_WIDTH = 1280;
	/**
	 * Set by onHomeBaseDiscovering and cleared by onHomeBaseDiscovered and clearStates; while
	 * true, onPrepareOptionsMenu disables the refresh item.
	 */
	public static boolean sDiscovering;
	protected TextView tab2;
	/**
	 * Position of the last Library item entered through enterFolderOrLibrary; uploadFile stores it
	 * as the position of each new LocalFileResource.
	 */
	protected long mCurrentLibraryFlag;
	/**
	 * Set to the newest activity in onCreate and returned by getInstance.
	 */
	private static MainFolderActivity instance;
	protected TextView tab1;
	protected TextView tab3;
	/**
	 * Set when a share result comes back with result code 4; while it is true the back key sends
	 * the current selection instead of leaving sharing mode.
	 */
	protected boolean mSelectMoreFilesToShare;
	protected FileCategory mScreenType;
	/**
	 * Parents above the current level, pushed by enterFolderOrLibrary (the root is pushed as null)
	 * and popped by exitFolderOrLibrary; it is written to the saved state, so its items must stay
	 * serializable.
	 */
	protected LinkedList mNavigationStack;
	/**
	 * Receives two Integers per entered level, the first visible position and then a zero;
	 * navigateToIndex removes one entry per call, and tab switches clear the whole list.
	 */
	protected LinkedList mFolderIndexesList;

	/**
	 * Library category taken from the "LibIds" extra or saved state; onCreate maps 1, 2, 4 and 8
	 * to documents, pictures, videos and music, and -1 means none was given.
	 */
	protected int mCategoryType;
	/**
	 * Key of a resource that should open as soon as its download response arrives;
	 * onResponseReceived opens it and then resets this to -1.
	 */
	public long mPlayAutomaticallyResourceId;
	protected int mCurrentTab;
	/**
	 * Public acceleration readings used with the shake listener, seeded by
	 * initializeShakeListener.
	 */
	public float mAccel;
	public float mAccelLast;
	public float mAccelCurrent;
	public MainFolderAdapter mAdapter;
	public LayoutMode mCurrentViewType;
	public AbsListView mCurrentAbsListView;
	/**
	 * Home base servers offered as extra download targets in the file context menu; filled from
	 * the adapter's recent items in setupContextMenu and kept across recreation through the saved
	 * state.
	 */
	public List mOwnedServers;
	private Logger2 mLogger;
	private List mSavedResources;
	private SensorManager mSensorManager;
	private final SensorEventListener mSensorListener;
	/**
	 * Set when a favorite or share message arrives through handleMessage and cleared in onResume.
	 */
	private boolean mDirty;

	/**
	 * Runs before onCreate, so it sets only plain state; mCategoryType stays -1 and mParent null
	 * until onCreateParent replaces them.
	 */
	public MainFolderActivity() {
		mLogger = Logger2.getInstance("Misc." + getClass().getSimpleName());
		mNavigationStack = new LinkedList();
		mFolderIndexesList = new LinkedList();
		mParent = null;
		mCategoryType = -1;
		mIsFolderSharing = false;
		isHeaderVisible = true;
		mSensorListener = new MainFolderShakeListener(this);
	}

	/**
	 * Besides the base switch, drops every share and discovery flag and the static selection so
	 * that no state from the previous home base carries over.
	 */
	public static void changeHomeBase() {
		BaseActivity.changeHomeBase();
		clearStates();
		MainFolderAdapter.clearSelection();
	}

	/**
	 * Decides how sharing starts when the share menu item is pressed outside sharing mode; folder
	 * sharing is possible only when the current home base supports it and the session has the
	 * FOLDER_SHARING flag.
	 */
	private void checkAndEnableSharingType() {
		boolean flag = false;
		if (DatabaseManager.getCurrentHomebase().supportsFolderSharing()
				&& GalririxApplication.getSessionInfo().hasFlag(
						SharingFlag.FOLDER_SHARING))
			flag = true;
		// This is true only for category 64 when the adapter has directories or has no files. Any
		// other category, or a category 64 list holding files but no directories, goes straight to
		// plain file sharing in the else branch.
		if (mCategoryType == 64 && (mCategoryType != 64 || !mAdapter.hasFiles()
				|| mAdapter.hasDirectories())) {
			// Files and directories together with folder sharing allowed: the user picks the mode
			// in a dialog whose clicks are handled by FolderSharingClickListener.
			if (mCategoryType == 64 && mAdapter.hasFiles()
					&& mAdapter.hasDirectories() && flag == true) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setTitle(R.string.sharing_option_dialog_title);
				builder.setItems(R.array.sharing_option_dialog_list,
						new FolderSharingClickListener(this));
				builder.create().show();
			} else if (mCategoryType == 64 && !mAdapter.hasFiles()
					&& mAdapter.hasDirectories() && flag == true) {
				// Directories only, folder sharing allowed: folder sharing starts without asking,
				// and the adapter inverts its selection display to match.
				mIsFolderSharing = true;
				GalririxApplication.setReady(true);
				mAdapter.setInvertSelection(mIsFolderSharing);
				mAdapter.notifyDataSetChanged();
			} else if (mCategoryType == 64 && mAdapter.hasFiles()
					&& mAdapter.hasDirectories() && flag == false) {
				// Files and directories without folder sharing fall back to file sharing; a list
				// with no files and either no directories or no folder sharing matches none of the
				// inner branches and leaves the state unchanged.
				mIsFolderSharing = false;
				GalririxApplication.setReady(true);
				mAdapter.setInvertSelection(mIsFolderSharing);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// GalririxApplication.setReady(true) is what turns sharing mode on here; exitShareMode
			// switches it off again with setReady(false).
			mIsFolderSharing = false;
			GalririxApplication.setReady(true);
			mAdapter.setInvertSelection(mIsFolderSharing);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Resets static and application-wide flags only, so it can run without an activity instance,
	 * as changeHomeBase does.
	 */
	public static void clearStates() {
		sDiscovering = false;
		GalririxApplication.setReady(false);
		mShareContextId = -1;
		sRefreshing = false;
		mCurrentProgressState = null;
	}

	/**
	 * Opens a month from the timeline: only the adapter's parent changes, while mParent and
	 * mNavigationStack stay as they are, which is why exitFolderOrLibrary goes back to the root
	 * when it finds a DateHeaderItem parent.
	 */
	private void enterMonthTimelineFolder(DateHeaderItem dateheaderitem) {
		if (dateheaderitem != null) {
			int firstVisPos = mCurrentAbsListView.getFirstVisiblePosition();
			// Pushes the same pair as enterFolderOrLibrary: the first visible position, then a
			// zero offset.
			mFolderIndexesList.addLast(Integer.valueOf(firstVisPos));
			int top = 0;
			mFolderIndexesList.addLast(Integer.valueOf(top));
			mAdapter.setParent(dateheaderitem);
			mAdapter.reload();
			updateUI();
		}
	}

	public static MainFolderActivity getInstance() {
		return instance;
	}

	/**
	 * Called once from onCreate; onResume registers the same listener again and onStop unregisters
	 * it.
	 */
	private void initializeShakeListener() {
		mSensorManager = (SensorManager) getSystemService("sensor");
		// Sensor type 1 is the accelerometer and rate 3 is SENSOR_DELAY_NORMAL in the Android
		// sensor API.
		mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(1), 3);
		mAccel = 0.0F;
		// Both readings start at standard gravity, 9.80665 m/s², the magnitude a device at rest
		// reports, and the smoothed value mAccel starts at zero.
		mAccelCurrent = 9.80665F;
		mAccelLast = 9.80665F;
	}

	/**
	 * Categories 2 and 4 are the ones onCreate maps to pictures and videos; isUploadSupported
	 * builds on this test.
	 */
	private boolean isCurrentLibraryPhotoOrVideo() {
		return mCategoryType == 2 || mCategoryType == 4;
	}

	/**
	 * Sends one asynchronous request whose map pairs the item with its requested new state, the
	 * opposite of its current checked flag; an unchecked item maps to true.
	 */
	private void markFavorite(TransferItem transferitem) {
		Map map = new HashMap();
		map.put(transferitem, Boolean.valueOf(!transferitem.isChecked()));
		FavoriteUpdateRequest favoriteupdaterequest = new FavoriteUpdateRequest(
				map);
		favoriteupdaterequest.addListener(this);
		favoriteupdaterequest.executeTaskAsync();
	}

	private void refresh() {
		refreshResources();
		refreshMessages();
	}

	/**
	 * true explains folder sharing mode and false explains file sharing mode; onItemClick and
	 * handleThumbPictureSelection show it when a tap does not fit the active mode.
	 */
	private void showSharedTypeDialog(boolean flag) {
		if (flag)
			AlertDialogs.showMessage(this, handler,
					R.string.folder_sharing_dialog_message,
					R.string.share_mode);
		else
			AlertDialogs.showMessage(this, handler,
					R.string.file_sharing_dialog_message, R.string.share_mode);
	}

	/**
	 * Needs a non-null mParent, since its key names the folder SlideshowActivity plays;
	 * updateActionBar offers the slideshow only when mParent is set.
	 */
	private void startSlideshow() {
		Intent intent = new Intent(this, SlideshowActivity.class);
		intent.putExtra("parent_resource_id", mParent.getKey());
		startActivity(intent);
	}

	/**
	 * Does nothing when the mode is already active. Otherwise it leaves sharing mode and jumps to
	 * the root, because a parent from one grouping is not a valid parent in another.
	 */
	private void updateCurrentView(GroupMode groupmode) {
		if (mAdapter.getMode() != groupmode) {
			exitShareMode();
			mParent = null;
			mAdapter.setParent(mParent);
			mAdapter.setMode(groupmode);
			mAdapter.reload();
		}
	}

	/**
	 * Only grid layouts need a column count. For example, a 1080 px wide screen with 200 px
	 * thumbnails and 15 dp of spacing that converts to 45 px gives 1080 / 245 = 4.4, which
	 * truncates to 4 columns.
	 */
	private void updateGridItemsCount() {
		if (mCurrentViewType == LayoutMode.Grid)
			((GridView) mCurrentAbsListView).setNumColumns((int) (ByteFormatter
					.getScreenWidth(this)
					/ (GalririxApplication.thumbPicWidth + ByteFormatter
							.dpToPx(15))));
	}

	/**
	 * The selected tab gets the plain transparent background and the others the stacked one;
	 * invalidate forces the redraw.
	 */
	private void updateTabState(int i, boolean flag) {
		View view = findViewById(i);
		if (view != null) {
			if (flag)
				view
						.setBackgroundResource(com.galririx.R.drawable.ab_transparent_dark_holo);
			else
				view
						.setBackgroundResource(com.galririx.R.drawable.ab_stacked_transparent_dark_holo);
			view.invalidate();
		}
	}

	/**
	 * Works out the pixel area left for content below the bars. For example, at density 2 with an
	 * action bar of 96, a status bar of 48, a header of 100 and the tab bar visible in portrait,
	 * the bars take 244, the margin makes 264, and a root layout of 1800 by 1080 leaves
	 * CONTENT_HEIGHT 1536 and CONTENT_WIDTH 1060.
	 */
	public void calculateHeaderHeight() {
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.action_bar);
		LinearLayout linearlayout1 = (LinearLayout) findViewById(R.id.tab_bar);
		RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.screen_header);
		LinearLayout linearlayout2 = (LinearLayout) findViewById(R.id.status_bar);
		WindowManager windowmanager = (WindowManager) getSystemService("window");
		DisplayMetrics displaymetrics = new DisplayMetrics();
		windowmanager.getDefaultDisplay().getMetrics(displaymetrics);
		float f = displaymetrics.density;
		CONTENT_HEIGHT = linearlayout.getHeight() + linearlayout2.getHeight();
		// Orientation 1 is portrait; in landscape only the action and status bars count. With the
		// tab bar visible only the header height is added, while with the tab bar hidden both
		// header and tab bar heights are added.
		if (getResources().getConfiguration().orientation == 1)
			if (linearlayout1.getVisibility() == 0)
				CONTENT_HEIGHT = CONTENT_HEIGHT + relativelayout.getHeight();
			else
				CONTENT_HEIGHT = CONTENT_HEIGHT + relativelayout.getHeight()
						+ linearlayout1.getHeight();
		// Adds 10 dp converted to pixels by the display density; the width below loses the same
		// margin.
		CONTENT_HEIGHT = (int) ((float) CONTENT_HEIGHT + 10F * f);
		RelativeLayout relativelayout1 = (RelativeLayout) findViewById(R.id.tabbed_library_main_layout);
		CONTENT_HEIGHT = relativelayout1.getHeight() - CONTENT_HEIGHT;
		CONTENT_WIDTH = (int) ((float) relativelayout1.getWidth() - 10F * f);
	}

	@Override
	public void clearBeforeLogout() {
		MainFolderAdapter.clearSelection();
		mShareContextId = -1;
	}

	@Override
	public void dbContentChanged(Nameable contentchange) {
	}

	/**
	 * Empty here; onCreate calls it after the message handlers are registered.
	 */
	protected void discoverHBIfNeeded() {
	}

	/**
	 * Pushes the current parent before replacing it, so exitFolderOrLibrary can return; a null
	 * argument changes nothing.
	 */
	protected void enterFolderOrLibrary(LibraryItem libraryitem) {
		if (libraryitem != null) {
			mNavigationStack.addLast(mParent);
			int firstVisPos = mCurrentAbsListView.getFirstVisiblePosition();
			mFolderIndexesList.addLast(Integer.valueOf(firstVisPos));
			int top = 0;
			mFolderIndexesList.addLast(Integer.valueOf(top));
			if (libraryitem.getResourceType() == ItemType.Library)
				mCurrentLibraryFlag = libraryitem.getPosition();
			mParent = libraryitem;
			mAdapter.setParent(mParent);
			mAdapter.reload();
			updateUI();
			// Registers for database changes under the new parent object.
			DatabaseManager.addListener(this, "resources", mParent);
		}
	}

	@Override
	public void error(int i, Response response) {
		mLogger.info((new StringBuilder())
				.append("Request failed. Error code : ").append(
						response.errorCode).append(". Error Message : ").append(
						response.errorMessage).toString());
		super.error(i, response);
		switch (ResponseType.fromClass(response.getClass())) {
		case FileUploadResponse:
			// A failed upload still refreshes the listing from the server, starting at offset 0.
			requestResourcesAsync(Long.valueOf(0L));
			mAdapter.reload();
			updateUI();
			break;
		case MarkFavoriteResponse:
			// An incorrectDbVersion error is left to the base class, so the favorite items keep
			// their busy state and no toast appears for it.
			if (response.errorCode != ServerErrorCode.incorrectDbVersion) {
				Map map = ((StatusResponse) response).getParams();
				String s = getString(R.string.resource);
				TransferItem transferitem;
				// The loop clears each item's busy state; the update clause stores the name of the
				// item just handled, so the toast names the last item in iteration order, or the
				// generic resource text when the map is empty.
				for (Iterator iterator = map.keySet().iterator(); iterator
						.hasNext(); s = transferitem.getName()) {
					transferitem = (TransferItem) iterator.next();
					transferitem.setActive(false);
				}

				ByteFormatter.showToast(GalririxApplication.getInstance(),
						GalririxApplication.getInstance().getHandler(),
						String.format(
								getString(R.string.resource_could_not_be_updated),
								new Object[] { s }));
				// The item rows change on the UI thread through MainFolderNotifyRunnable, since
				// error callbacks may arrive on another thread.
				runOnUiThread(new MainFolderNotifyRunnable(this));
			}
			break;
		case LTEFileDownloadResponse:
			mLogger.info("Request error");
			break;
		default:
			break;
		}
		updateUI();
	}

	/**
	 * Goes up one level. A timeline month returns straight to the root, because entering it pushed
	 * nothing onto mNavigationStack.
	 */
	protected void exitFolderOrLibrary() {
		if (mAdapter.getParent() != null
				&& (mAdapter.getParent() instanceof DateHeaderItem)) {
			mParent = null;
		} else {
			// removeLast throws NoSuchElementException on an empty list, so this path needs a
			// parent pushed by enterFolderOrLibrary; onKeyDown only calls here when mParent or the
			// adapter's parent is set.
			mParent = (LibraryItem) mNavigationStack.removeLast();
		}
		mAdapter.setParent(mParent);
		mAdapter.reload();
		updateUI();
		DatabaseManager.addListener(this, "resources", mParent);
	}

	/**
	 * Leaves sharing mode: clears the local flag and the global ready state, empties the static
	 * selection, refreshes the rows, ends the share session id and notifies listeners of device
	 * changes.
	 */
	protected void exitShareMode() {
		mSelectMoreFilesToShare = false;
		GalririxApplication.setReady(false);
		mAdapter.unselectAll();
		mAdapter.notifyDataSetChanged();
		mShareContextId = -1;
		GalririxApplication.getInstance().notifyDevicesChanged();
	}

	/**
	 * Builds a fresh adapter from the current parent, layout and category; onCreate and the
	 * collage rebuild in onConfigurationChanged both use it.
	 */
	protected MainFolderAdapter getAdapter() {
		return new MainFolderAdapter(this, mParent, mCurrentViewType,
				mCategoryType);
	}

	/**
	 * Reads the "LibIds" extra, or -1 when the intent has none.
	 */
	protected int getCategoryType() {
		return getIntent().getIntExtra("LibIds", -1);
	}

	@Override
	public int getConnectionIconId() {
		return ByteFormatter.getConnectionIconId();
	}

	@Override
	public CharSequence getConnectionStatus() {
		return ByteFormatter.getConnectionStatus((Context) this);
	}

	/**
	 * Shows the adapter's item count with singular and plural strings, for example 1 gives
	 * item_count and 0 or 5 give items_count; before the adapter exists the base text is used.
	 */
	@Override
	public CharSequence getContextStatus() {
		mLogger.info("Getting context status!!");
		CharSequence s = null;
		if (mAdapter != null) {
			int i = mAdapter.getDataCount();
			int j;
			if (i == 1)
				j = R.string.item_count;
			else
				j = R.string.items_count;
			s = String.format(getString(j), new Object[] { Integer.valueOf(i) });
			mLogger.info((new StringBuilder()).append("Context status : ")
					.append(s).toString());
		} else {
			s = super.getContextStatus();
		}
		return s;

	}

	public int getEmptyStringId() {
		return R.string.empty;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Shows the current home base name, or the base class text when none is set.
	 */
	@Override
	public CharSequence getHomeBaseStatus() {
		CharSequence s = null;
		HomeBaseServer homebaseserver = DatabaseManager.getCurrentHomebase();
		if (homebaseserver != null)
			s = homebaseserver.getName();
		else {
			s = super.getHomeBaseStatus();
		}
		return s;

	}

	/**
	 * Categories 1, 2, 4 and 8 use the tabbed layout and every other value, including -1, uses the
	 * folder layout; onCreate calls this after onCreateParent has set the category.
	 */
	protected int getLayoutId() {
		boolean flag = mCategoryType == 1 || mCategoryType == 2
				|| mCategoryType == 4 || mCategoryType == 8;
		int i = 0;
		if (flag)
			i = R.layout.tabbed_library_layout;
		else
			i = R.layout.folder_view_layout;
		return i;
	}

	protected long getParentId() {
		return getIntent().getLongExtra("ParentID", -1L);
	}

	public FileCategory getScreenType() {
		return mScreenType;
	}

	/**
	 * Pictures get three tabs, videos two, and every other category none.
	 */
	public int getTabCount() {
		boolean flag = mCategoryType == 1;
		int i = 0;
		if (!flag)
			if (mCategoryType == 2)
				i = 3;
			else if (mCategoryType == 4)
				i = 2;
		return i;
	}

	/**
	 * Tab indexes are 1-based: pictures map 1, 2, 3 to albums, folder and timeline, videos map 1,
	 * 2 to albums and timeline, and any other pair returns null.
	 */
	public String getTabName(int i) {
		int j = mCategoryType;
		String s = null;
		switch (j) {
		default:
			break;

		case 2:
			switch (i) {
			default:
				break;

			case 1:
				s = getString(R.string.tab_albums);
				break;

			case 2:
				s = getString(R.string.tab_folder);
				break;

			case 3:
				s = getString(R.string.tab_timeline);
				break;
			}
			break;

		case 1:
		case 8:
			break;

		case 4:
			switch (i) {
			default:
				break;

			case 1:
				s = getString(R.string.tab_albums);
				break;

			case 2:
				s = getString(R.string.tab_timeline);
				break;
			}
			break;
		}
		return s;
	}

	/**
	 * Handles the application messages registered in onCreate plus message 0. The result is true
	 * when either this method or the base class handled the message.
	 */
	@Override
	public boolean handleMessage(Message message) {
		int i = 0;
		switch (message.what) {
		default:
			break;

		case 0:
			// A refresh request is dropped while one is already running, but still counts as
			// handled.
			if (!sRefreshing) {
				refreshResources();
			}
			i = 1;
			break;

		case 1:
			mLogger.info("Handling discovering message.");
			onHomeBaseDiscovering();
			i = 1;
			break;

		case 2:
			mLogger.info("Handling discovered message.");
			onHomeBaseDiscovered();
			i = 1;
			break;

		case 3:
			mLogger.info("Handling get resources finished message.");
			mAdapter.reload();
			i = 1;
			break;

		case 5:
		case 6:
		case 7:
			mLogger
					.info("Handling set favorite/send shared finished/started message.");
			mDirty = true;
			i = 1;
			break;
		}
		return super.handleMessage(message) || i != 0;
	}

	/**
	 * Tap handling for a file row. In sharing mode a tap toggles selection for file sharing or
	 * explains the mode for folder sharing; otherwise the item is opened directly or its context
	 * menu is shown.
	 */
	public void handleThumbPictureSelection(View view,
			TransferItem transferitem) {
		if (GalririxApplication.isSharing() && !mIsFolderSharing)
			mAdapter.toggleItem(transferitem);
		else if (GalririxApplication.isSharing() && mIsFolderSharing)
			showSharedTypeDialog(true);
		else if (!GalririxApplication.isSharing()) {
			// onCreateContextMenu picks this item up and clears it again, so the menu describes
			// the tapped file rather than a list position.
			mSelectedFile = (LibraryItem) transferitem;
			DownloadStatus downloadstatus = ByteFormatter
					.getDownloadStatus(mSelectedFile);
			// The direct open path is taken when the item is incomplete or its status says not
			// downloaded; a complete item whose status is anything else always gets the context
			// menu.
			if (!mSelectedFile.isComplete()
					|| downloadstatus == DownloadStatus.NOT_DOWNLOADED) {
				// Downloaded items and images open at once, the item the player service already
				// holds resumes through the streaming path, and anything else falls back to the
				// context menu.
				if (downloadstatus == DownloadStatus.DOWNLOADED
						|| ByteFormatter.isImageFile(mSelectedFile.getName()))
					openResource(mSelectedFile);
				else if (GalririxPlayerService.getResourceId() == mSelectedFile
						.getKey())
					openResource(mSelectedFile, true);
				else
					mCurrentAbsListView.showContextMenuForChild(view);
			} else {
				mCurrentAbsListView.showContextMenuForChild(view);
			}
		}
	}

	protected boolean isUploadSupported() {
		return isCurrentLibraryPhotoOrVideo();
	}

	/**
	 * Removes the newest entry from mFolderIndexesList and scrolls the current list to it; an
	 * empty list leaves the position unchanged.
	 */
	public void navigateToIndex() {
		if (!mFolderIndexesList.isEmpty()) {
			int index = ((Integer) mFolderIndexesList.removeLast())
					.intValue();
			mCurrentAbsListView.setSelection(index);
		}
	}

	@Override
	public void onActionbarButton1Clicked() {
		// Both analytics events are logged before the refresh, marked as coming from the action
		// bar; onOptionsItemSelected logs the same pair marked as coming from the menu.
		Analytics.logEvent("Refresh Connection",
				RequestUtil.sourceActionBarParams());
		Analytics.logEvent("Refresh Resources",
				RequestUtil.sourceActionBarParams());
		refresh();
	}

	public void onActionbarButton1Clicked(View view) {
		onActionbarButton1Clicked();
	}

	@Override
	public void onActionbarButton2Clicked() {
		onSearchRequested();
	}

	public void onActionbarButton2Clicked(View view) {
		onActionbarButton2Clicked();
	}

	@Override
	public void onActionbarButton3Clicked() {
		startSlideshow();
	}

	public void onActionbarButton3Clicked(View view) {
		onActionbarButton3Clicked();
	}

	@Override
	public void onActionbarLogoClicked() {
		exitShareMode();
		super.onActionbarLogoClicked();
	}

	public void onActionbarLogoClicked(View view) {
		onActionbarLogoClicked();
	}

	/**
	 * The outer switch tests the result code j and the inner switch the request code i; request 1
	 * is the GallerySelectionActivity picker and request 3 the SendMessageActivity share, as
	 * started elsewhere in this class.
	 */
	@Override
	protected void onActivityResult(int i, int j, Intent intent) {
		// Results for request code 5 are deliberately ignored
		if (i != 5)
			switch (j) {
			default:
				super.onActivityResult(i, j, intent);
				break;

			// -1 is RESULT_OK: a picked file path is uploaded, and a finished share ends sharing
			// mode.
			case -1:
				switch (i) {
				default:
					super.onActivityResult(i, j, intent);
					break;

				case 1:
					uploadFile(intent
							.getStringExtra("selected_file"));
					break;

				case 3:
					exitShareMode();
					break;
				}
				break;

			// Result code 4 keeps sharing mode on and lets the user pick more items before
			// sending; the back key then sends the selection.
			case 4:
				GalririxApplication.setReady(true);
				mSelectMoreFilesToShare = true;
				mAdapter.notifyDataSetChanged();
				break;

			case 3:
				exitShareMode();
				break;

			// 0 is RESULT_CANCELED; the extra-selection state is dropped but sharing mode itself
			// stays on.
			case 0:
				mSelectMoreFilesToShare = false;
				super.onActivityResult(i, j, intent);
				break;
			}
	}

	/**
	 * Marks the transfer finished and then ends it; the restart and cancel menu items call this
	 * before starting or clearing a download.
	 */
	@Override
	public void onCancelTransfer(TransferItem transferitem) {
		transferitem.markFinished();
		transferitem.finishTransfer();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;

		case R.id.favorite_check:
			onToggleFavorite((LibraryItem) view.getTag());
			return;

		case R.id.tab1:
			if (mAdapter.getMode() != GroupMode.Albums) {
				mFolderIndexesList.clear();
				setSelectedTab(R.id.tab1);
				updateCurrentView(GroupMode.Albums);
			}
			break;

		case R.id.tab2:
			// The second tab means timeline for videos and folders for every other category,
			// matching the names returned by getTabName.
			GroupMode groupmode = null;
			if (mCategoryType == 4) {
				groupmode = GroupMode.Timeline;
			} else {
				groupmode = GroupMode.Folders;
			}
			if (mAdapter.getMode() != groupmode) {
				mFolderIndexesList.clear();
				setSelectedTab(R.id.tab2);
				updateCurrentView(groupmode);
			}
			break;

		case R.id.tab3:
			if (mAdapter.getMode() != GroupMode.Timeline) {
				mFolderIndexesList.clear();
				setSelectedTab(R.id.tab3);
				updateCurrentView(GroupMode.Timeline);
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		((SearchManager) getSystemService("search")).stopSearch();
		if (mCurrentViewType == LayoutMode.Collage
				&& mCurrentAbsListView != null)
			mCurrentAbsListView.getFirstVisiblePosition();
		super.onConfigurationChanged(configuration);
		if (mCurrentViewType == LayoutMode.Collage) {
			TransferItem transferitem = mAdapter.getParent();
			GroupMode groupmode = mAdapter.getMode();
			mAdapter = getAdapter();
			mAdapter.setParent(transferitem);
			mAdapter.setMode(groupmode);
			Display display = getWindowManager()
					.getDefaultDisplay();
			int j = 0;
			if (display.getHeight() > display.getWidth())
				j = 1;
			else
				j = 2;
			mAdapter.setColumnCount(j);
			mCurrentAbsListView.setAdapter(mAdapter);
			mAdapter.reload();
		}
		updateGridItemsCount();
		updateUI();
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuitem) {
		boolean flag = false;
		// The menu info is null when the menu was opened without an adapter row, so resourceview
		// may stay null and every later call here takes that into account.
		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) menuitem
				.getMenuInfo();
		View view = null;
		if (adaptercontextmenuinfo != null)
			view = adaptercontextmenuinfo.targetView;
		ResourceView resourceview = null;
		if (view != null && (view instanceof ResourceView))
			resourceview = (ResourceView) view;
		switch (menuitem.getItemId()) {
		case R.id.stream:
			LibraryItem libraryitem2 = ((LibraryItem) mAdapter
					.getItem(menuitem.getIntent().getIntExtra(
							"selected_file", -1)));
			libraryitem2.setView(resourceview);
			streamResource(libraryitem2, resourceview);
			flag = true;
			break;

		case R.id.open:
			LibraryItem libraryitem1 = ((LibraryItem) mAdapter
					.getItem(menuitem.getIntent().getIntExtra(
							"selected_file", -1)));
			libraryitem1.setView(resourceview);
			openResource(libraryitem1, resourceview, false);
			flag = true;
			break;

		case R.id.download:
		case R.id.redownload:
		case R.id.restart_download:
			// A restart cancels the running transfer first; a restart or a redownload then marks
			// the item incomplete before the shared download path starts it again.
			if (menuitem.getItemId() == R.id.restart_download) {
				LibraryItem libraryitem11 = ((LibraryItem) mAdapter
						.getItem(menuitem.getIntent().getIntExtra(
								"selected_file", -1)));
				onCancelTransfer(libraryitem11);
			}
			if (menuitem.getItemId() == R.id.redownload
					|| menuitem.getItemId() == R.id.restart_download) {
				LibraryItem libraryitem3 = ((LibraryItem) mAdapter
						.getItem(menuitem.getIntent().getIntExtra(
								"selected_file", -1)));
				libraryitem3.setComplete(false);
				libraryitem3.onFinished();
			}
			LibraryItem libraryitem = ((LibraryItem) mAdapter
					.getItem(menuitem.getIntent().getIntExtra(
							"selected_file", -1)));
			if (libraryitem != null) {
				libraryitem.setView(resourceview);
				// Passing true to isExternalStorageMounted is the download case; the upload path
				// in onOptionsItemSelected passes false. Without storage a short toast replaces
				// the download.
				if (ByteFormatter.isExternalStorageMounted(true))
					onStartDownload(libraryitem);
				else
					Toast.makeText(this, getString(R.string.sd_card_not_mounted),
							0).show();
			}
			refreshView(view);
			updateUI();
			flag = true;
			break;

		case R.id.cancel_download:
			LibraryItem libraryitem7 = ((LibraryItem) mAdapter
					.getItem(menuitem.getIntent().getIntExtra(
							"selected_file", -1)));
			libraryitem7.setComplete(false);
			libraryitem7.onFinished();
			onCancelTransfer(libraryitem7);
			refreshView(view);
			updateUI();
			flag = true;
			break;

		case R.id.open_cached:
			super
					.openResource(((LibraryItem) mAdapter.getItem(menuitem
							.getIntent().getIntExtra("selected_file", -1))));
			flag = true;
			break;

		// Folder sharing is chosen only for a directory in category 64; the pressed item becomes
		// the selection and the share screen opens right away.
		case R.id.share:
			LibraryItem libraryitem6 = (LibraryItem) mAdapter.getItem(menuitem
					.getIntent().getIntExtra("selected_file", -1));
			if (libraryitem6.getResourceType() == ItemType.Directory
					&& mCategoryType == 64)
				mIsFolderSharing = true;
			else
				mIsFolderSharing = false;
			if (libraryitem6 != null) {
				mAdapter.setInvertSelection(mIsFolderSharing);
				mAdapter.selectItem(libraryitem6);
				mAdapter.notifyDataSetChanged();
				GalririxApplication.setReady(true);
				shareResource(MainFolderAdapter.getSelectedIds());
			}
			flag = true;
			break;

		// Items added per home base in setupContextMenu all use id 0, so they land here; the
		// server is found again by the "uuid" extra, and an unknown uuid leaves the item to the
		// base class.
		default:
			// Items added per owned server: download the file to that server
			String s = menuitem.getIntent().getStringExtra("uuid");
			HomeBaseServer homebaseserver = null;
			Iterator iterator = mOwnedServers.iterator();
			while (iterator.hasNext()) {
				HomeBaseServer homebaseserver1 = (HomeBaseServer) iterator
						.next();
				if (homebaseserver1.getUuid().equals(s)) {
					homebaseserver = homebaseserver1;
					break;
				}
			}
			mLogger.info((new StringBuilder())
					.append("Selected hb is ")
					.append(
							(homebaseserver == null) ? ""
									: homebaseserver.getName()).toString());
			if (homebaseserver != null) {
				LibraryItem libraryitem4 = (LibraryItem) mAdapter
						.getItem(menuitem.getIntent().getIntExtra(
								"selected_file", -1));
				FileInfoRequest fileinforequest = new FileInfoRequest(
						libraryitem4, homebaseserver);
				fileinforequest.addListener(this);
				fileinforequest.executeTaskAsync();
				ByteFormatter.showToast(GalririxApplication.getInstance(),
						GalririxApplication.getInstance().getHandler(),
						getString(R.string.download_to_lte_request_start));
				flag = true;
			}
			break;
		}
		
		return flag || super.onContextItemSelected(menuitem);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		instance = this;
		// Window features must be requested before setContentView; feature 2 is the window
		// progress feature.
		requestWindowFeature(2);
		onCreateParent(bundle);
		setContentView(getLayoutId());
		initializeShakeListener();
		setupTabs();
		switch (mCategoryType) {
		default:
			break;

		case 1:
			mScreenType = FileCategory.DOCUMENTS;
			break;

		case 2:
			mScreenType = FileCategory.PICTURES;
			break;

		case 4:
			mScreenType = FileCategory.VIDEOS;
			break;

		case 8:
			mScreenType = FileCategory.MUSIC;
			break;
		}
		DatabaseManager.addListener(this, "homebases");
		mAdapter = getAdapter();
		if (mCategoryType == 1)
			mAdapter.setMode(GroupMode.Folders);
		// On recreation the reload is left to onResume, after onRestoreInstanceState has put back
		// the mode and parent.
		if (bundle == null)
			mAdapter.reload();
		// mCurrentViewType is still null here, so the list layout is always built on creation.
		updateViewType(LayoutMode.List, false);
		updateUI();
		// The resources listener key is the parent key, or -1 at the root; onDestroy removes it
		// with the same key form.
		if (mParent != null)
			DatabaseManager.addListener(this, "resources",
					Long.valueOf(mParent.getKey()));
		else
			DatabaseManager.addListener(this, "resources",
					Integer.valueOf(-1));
		// Routes application messages 1, 2, 3, 5, 6 and 7 to this activity's handler and so to
		// handleMessage; message 0 is not registered here.
		GalririxApplication.getInstance().registerHandler(2, handler);
		GalririxApplication.getInstance().registerHandler(1, handler);
		GalririxApplication.getInstance().registerHandler(3, handler);
		GalririxApplication.getInstance().registerHandler(5, handler);
		GalririxApplication.getInstance().registerHandler(6, handler);
		GalririxApplication.getInstance().registerHandler(7, handler);
		discoverHBIfNeeded();
		updateTitle();
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view,
			ContextMenu.ContextMenuInfo contextmenuinfo) {
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
		Intent intent = new Intent();
		int i = 0;
		LibraryItem libraryitem = null;
		if (mSelectedFile != null) {
			libraryitem = mSelectedFile;
			i = mAdapter.indexOf(libraryitem);
			mSelectedFile = null;
		} else {
			if (!(mAdapter.getItem(adaptercontextmenuinfo.position) instanceof LibraryItem))
				return;
			libraryitem = (LibraryItem) mAdapter
					.getItem(adaptercontextmenuinfo.position);
			i = adaptercontextmenuinfo.position;
		}
		boolean flag = DatabaseManager.getCurrentHomebase().supportsFolderSharing()
				&& GalririxApplication.getSessionInfo().hasFlag(
						SharingFlag.FOLDER_SHARING);
		boolean flag1 = false;
		// && binds tighter than ||, so files always qualify, while directories qualify only in
		// category 64 with folder sharing available.
		if (libraryitem.getResourceType() == ItemType.File || libraryitem
				.getResourceType() == ItemType.Directory
				&& mCategoryType == 64 && flag)
			flag1 = true;
		// No context menu appears in sharing mode; the position saved in the Intent is what
		// onContextItemSelected later reads.
		if (flag1 && !GalririxApplication.isSharing()) {
			getMenuInflater().inflate(R.menu.resource_context_menu, contextmenu);
			intent.putExtra("selected_file", i);
			contextmenu.setHeaderTitle(libraryitem.getName());
			setupContextMenu(contextmenu, libraryitem, intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Saved state wins over the launching intent; the parent is looked up by its id within the
	 * category, with -1 when no id was saved.
	 */
	protected void onCreateParent(Bundle bundle) {
		if (bundle != null) {
			mCategoryType = bundle.getInt("LibIds");
			mParent = DatabaseManager.getResourceByIdAndLibType(bundle.getLong(
					"pid", -1L), mCategoryType);
		} else {
			mCategoryType = getCategoryType();
			mParent = DatabaseManager.getResourceByIdAndLibType(
					getParentId(), mCategoryType);
		}
	}

	/**
	 * Posts MainFolderNavigateRunnable with a 1 ms delay, so it runs in a later pass of the
	 * message loop than this call.
	 */
	public void onDataLoaded() {
		handler.postDelayed(new MainFolderNavigateRunnable(this), 1L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mParent != null)
			DatabaseManager.removeListener(this, "resources",
					Long.valueOf(mParent.getKey()));
		else
			DatabaseManager.removeListener(this, "resources",
					Integer.valueOf(-1));
		DatabaseManager.removeListener(this, "homebases");
		mLogger.info("On Destroy");
	}

	@Override
	public void onDownloadCouldNotBeScheduled(TransferItem transferitem) {
		super.onDownloadCouldNotBeScheduled(transferitem);
		if (mAdapter != null) {
			ResourceView resourceview = transferitem.getView();
			if (resourceview != null && resourceview.isShown())
				resourceview.refreshDownloadStatus();
		}
	}

	@Override
	protected void onDownloadScheduled(TransferItem transferitem) {
		super.onDownloadScheduled(transferitem);
		if (mAdapter != null) {
			ResourceView resourceview = transferitem.getView();
			if (resourceview != null && resourceview.isShown())
				resourceview.refreshDownloadStatus();
		}
	}

	@Override
	protected void onHomeBaseDiscovered() {
		sDiscovering = false;
		updateUI();
	}

	@Override
	protected void onHomeBaseDiscovering() {
		sDiscovering = true;
		updateStatusBar();
		updateUI();
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		TransferItem transferitem = (TransferItem) mAdapter.getItem(i);
		switch (transferitem.getResourceType()) {
		case Library:
			if (!GalririxApplication.isSharing())
				enterFolderOrLibrary((LibraryItem) transferitem);
			break;
		case Directory:
			if (GalririxApplication.isSharing() && mIsFolderSharing)
				mAdapter.toggleItem(transferitem);
			else if (GalririxApplication.isSharing() && !mIsFolderSharing)
				showSharedTypeDialog(false);
			else if (!GalririxApplication.isSharing())
				enterFolderOrLibrary((LibraryItem) transferitem);
			break;
		case File:
			handleThumbPictureSelection(view, transferitem);
			break;
		case Timeline:
			if (!GalririxApplication.isSharing())
				enterMonthTimelineFolder((DateHeaderItem) transferitem);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent) {
		boolean flag = true;
		if (i != 4) {
			if (!super.onKeyDown(i, keyevent))
				flag = false;
		} else {
			if (GalririxApplication.isSharing()) {
				if (mSelectMoreFilesToShare)
					shareResource(MainFolderAdapter.getSelectedIds());
				else
					exitShareMode();
			} else if (mParent == null && mAdapter.getParent() == null) {
				flag = super.onKeyDown(i, keyevent);
			} else {
				exitFolderOrLibrary();
			}
		}
		return flag;
	}

	@Override
	public boolean onMenuItemSelected(int i, MenuItem menuitem) {
		CharSequence charsequence = menuitem.getTitle();
		menuitem.setTitle(menuitem.getTitle().toString());
		boolean flag = super.onMenuItemSelected(i, menuitem);
		menuitem.setTitle(charsequence);
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		switch (menuitem.getItemId()) {
		case R.id.refresh:
			Analytics.logEvent("Refresh Connection",
					RequestUtil.sourceMenuParams());
			Analytics.logEvent("Refresh Resources",
					RequestUtil.sourceMenuParams());
			refresh();
			break;
		case R.id.home_menu:
			exitShareMode();
			break;
		// Checks run in order: network, home base reachability, then storage; only when all pass
		// does the picker open with photos allowed for categories 2 and 64 and videos for 4 and
		// 64. It reads mParent, which onPrepareOptionsMenu only shows this item for when set.
		case R.id.upload:
			if (!GalririxApplication.getInstance().isNetworkConnected())
				Toast.makeText(this, getString(R.string.upload_no_internet), 1)
						.show();
			else if (!GalririxApplication.getInstance().isHomebaseReachable()) {
				String s;
				// Any exception while reading the home base name falls back to the generic home
				// base text for the toast.
				try {
					s = DatabaseManager.getCurrentHomebase().getName();
				} catch (Exception exception) {
					s = getString(R.string.homebase);
				}
				Toast.makeText(this, String.format(
						getString(R.string.upload_hb_offline), new Object[] { s }), 1).show();
			} else if (ByteFormatter.isExternalStorageMounted(false)) {
				Intent intent = new Intent(this, GallerySelectionActivity.class);
				intent.putExtra("ParentID", mParent.getKey());
				intent.putExtra("pick_photos_enabled",
						mCategoryType == 2 || mCategoryType == 64);
				intent.putExtra("pick_videos_enabled",
						mCategoryType == 4 || mCategoryType == 64);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(this, getString(R.string.sd_card_not_mounted), 0).show();
			}
			break;
		// In sharing mode the item sends the selection when at least one item is picked; outside
		// it, checkAndEnableSharingType decides how sharing begins.
		case R.id.share:
			GalririxApplication.getInstance().notifyLogsChanged();
			if (GalririxApplication.isSharing()) {
				if (MainFolderAdapter.getSelectedCount() > 0)
					shareResource(MainFolderAdapter.getSelectedIds());
				mAdapter.notifyDataSetChanged();
			} else {
				checkAndEnableSharingType();
			}
			break;
		case R.id.cancel_share:
			exitShareMode();
			break;
		}
		return super.onOptionsItemSelected(menuitem);
	}

	@Override
	public void onPauseTransfer(TransferItem transferitem) {
		transferitem.markPaused();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.refresh).setEnabled(!sRefreshing && !sDiscovering);
		menu.findItem(R.id.refresh).setVisible(!GalririxApplication.isSharing());
		boolean flag;
		if (mParent != null && !GalririxApplication.isSharing()
				&& mParent.getResourceType() == ItemType.Directory
				&& isUploadSupported())
			flag = true;
		else
			flag = false;
		menu.findItem(R.id.upload).setVisible(flag);
		menu.findItem(R.id.cancel_share).setVisible(
				GalririxApplication.isSharing());
		// With items selected in sharing mode the share item becomes "send share" with the
		// add-share icon.
		boolean flag1 = GalririxApplication.isSharing()
				&& MainFolderAdapter.getSelectedCount() > 0;
		int id;
		int itemId;
		if (flag1) {
			id = R.string.send_share;
			itemId = R.drawable.icon_add_share;
		} else {
			itemId = R.drawable.icon_share;
			id = R.string.share;
		}
		boolean flag2 = false;
		boolean flag3 = false;
		if (DatabaseManager.getCurrentHomebase().supportsFolderSharing()
				&& GalririxApplication.getSessionInfo().hasFlag(
						SharingFlag.FOLDER_SHARING))
			flag2 = true;
		// Folder sharing keeps the item visible when the list has directories in category 64,
		// folder sharing is available, and sharing mode is either off or has a selection.
		if ((!flag1 && GalririxApplication.isSharing() || mCategoryType != 64
				|| !mAdapter.hasDirectories() || !flag2))
			flag3 = false;
		else
			flag3 = true;
		// For example, outside sharing mode in the pictures category with files listed the item
		// shows as "share", while sharing mode with nothing selected and no folder-sharing case
		// hides it.
		if ((flag1 || !GalririxApplication.isSharing()) && mAdapter.hasFiles()
				|| flag3 == true)
			flag = true;
		else
			flag = false;
		menu.findItem(R.id.share).setVisible(flag);
		menu.findItem(R.id.share).setTitle(id);
		menu.findItem(R.id.share).setIcon(itemId);
		return true;
	}

	@Override
	public void onResponseReceived(int i, Response response) {
		super.onResponseReceived(i, response);
		switch (ResponseType.fromClass(response.getClass())) {
		case FileUploadResponse:
			requestResourcesAsync(Long.valueOf(0L));
			mAdapter.reload();
			updateUI();
			break;

		case FileDownloadResponse:
			FileDownloadTask filedownloadtask = (FileDownloadTask) response;
			TransferItem transferitem = filedownloadtask.getTarget();
			// A finished download that matches mPlayAutomaticallyResourceId is opened once, and
			// the id is reset so later downloads do not open by themselves.
			if (transferitem.getKey() == mPlayAutomaticallyResourceId) {
				openResource((LibraryItem) transferitem);
				mPlayAutomaticallyResourceId = -1L;
			}
			mAdapter.reload();
			updateUI();
			break;
		case HomeBaseDiscoveryResponse:
			// After discovery the listing refreshes only when a connection exists, the sync
			// position is 0, the root is showing and no refresh is already running.
			if (DatabaseManager.getCurrentHomebase().getConnType() != ConnectionType.None
					&& AppPreferences.getHbSyncPosition() == 0L
					&& mParent == null && !sRefreshing) {
				refresh();
			}
			break;

		case MarkFavoriteResponse:
			// The params map holds each item and the state that was requested, so the confirmed
			// value is applied and the busy state cleared; LibraryItems are marked Updated and
			// persisted, other items are finished instead.
			Map map = ((StatusResponse) response).getParams();
			for (Iterator iterator = map.keySet().iterator(); iterator
					.hasNext();) {
				TransferItem transferitem2 = (TransferItem) iterator.next();
				transferitem2.setChecked(((Boolean) map.get(transferitem2)).booleanValue());
				transferitem2.setActive(false);
				if (transferitem2 instanceof LibraryItem) {
					((LibraryItem) transferitem2).setSyncState(SyncState.Updated);
					((LibraryItem) transferitem2).persistIfUpdated();
				} else {
					transferitem2.onFinished();
				}
			}

			mAdapter.notifyDataSetChanged();
			updateUI();
			GalririxApplication.getInstance().notifyPeersChanged();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		if (bundle != null) {
			mCategoryType = bundle.getInt("LibIds");
			mParent = DatabaseManager.getResourceByIdAndLibType(bundle
					.getLong("pid"), mCategoryType);
			mCurrentTab = bundle.getInt("selected_tab");
			setSelectedTab(mCurrentTab);
			GroupMode groupmode = (GroupMode) bundle
					.getSerializable("saved_view_type");
			if (mAdapter != null && groupmode != null)
				mAdapter.setMode(groupmode);
			List list = (List) bundle.getSerializable("navigation_stack");
			mNavigationStack = new LinkedList(list);
			mOwnedServers = (List) bundle
					.getSerializable("owned_servers");
			// The saved servers go back to the adapter as its recent items, which setupContextMenu
			// reads again.
			mAdapter.setRecentItems(mOwnedServers);
		} else {
			mCategoryType = getCategoryType();
			mParent = DatabaseManager.getResourceByIdAndLibType(
					getParentId(), mCategoryType);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(1), 3);
		updateGridItemsCount();
		updateViewType(mCurrentViewType, false);
		mAdapter.reload();
		mDirty = false;
	}

	@Override
	public void onResumeTransfer(TransferItem transferitem) {
		transferitem.resume();
		if (transferitem.isDownloading())
			resumeDownload(transferitem);
		else if (transferitem.isUploading())
			resumeUpload((LocalFileResource) transferitem);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (mParent != null)
			bundle.putLong("pid", mParent.getKey());
		bundle.putInt("LibIds", mCategoryType);
		bundle.putInt("selected_tab", mCurrentTab);
		bundle.putSerializable("saved_view_type", mAdapter.getMode());
		bundle.putSerializable("navigation_stack", mNavigationStack);
		bundle.putSerializable("owned_servers", (Serializable) mOwnedServers);
	}

	@Override
	public void onShowContextMenu(View view) {
		view.showContextMenu();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSensorManager.unregisterListener(mSensorListener);
	}

	@Override
	public void onToggleFavorite(TransferItem transferitem) {
		transferitem.setActive(true);
		mAdapter.notifyDataSetChanged();
		markFavorite(transferitem);
	}

	@Override
	public void onTransferFinished(TransferItem transferitem) {
		updateUI();
	}

	/**
	 * Opens the item through the base class only when its local file exists.
	 */
	protected void openCachedResource(LibraryItem libraryitem) {
		if (libraryitem != null) {
			File file = new File(libraryitem.getPath());
			if (file.exists())
				super.openResource(libraryitem);
		}
	}

	protected void openResource(LibraryItem libraryitem) {
		openResource(libraryitem, null, false);
	}

	/**
	 * Picks the first case that fits: an existing full-size local non-image file opens, an image
	 * opens the photo viewer, true means stream now, an item not yet transferred asks to download,
	 * and anything else shows a download toast.
	 */
	protected void openResource(LibraryItem libraryitem, ResourceView resourceview, boolean flag) {
		if (libraryitem != null) {
			File file = new File(libraryitem.getPath());
			if (file.exists() && !ByteFormatter.isImageFile(libraryitem.getName()) && file.length() == libraryitem.getSize()) {
				super.openResource(libraryitem);
			} else if (ByteFormatter.isImageFile(libraryitem.getName())) {
				Intent intent = new Intent(this, ViewPhotoActivity.class);
				List list = mAdapter.getItemsCopy();
				ArrayList arraylist = new ArrayList();
				TransferItem transferitem;
				// The update clause adds each item after the body fetches it, so the viewer
				// receives every adapter item as a LibraryItem in adapter order, and the selected
				// key picks the starting one.
				for (Iterator iterator = list.iterator(); iterator.hasNext(); arraylist
						.add((LibraryItem) transferitem))
					transferitem = (TransferItem) iterator.next();

				ViewPhotoActivity.setResourcesToView(arraylist);
				intent.putExtra("selected_file", libraryitem.getKey());
				startActivity(intent);
			} else if (flag) {
				GalririxApplication.setPlayingResourceId(
						libraryitem.getKey());
				GalririxApplication.setStreamingResourceId(
						libraryitem.getKey());
				GalririxApplication.setStreamingTarget(ByteFormatter.getStreamingTarget(libraryitem));
				onStartDownload(libraryitem);
				if (resourceview != null)
					resourceview.refreshDownloadStatus();
			} else if (!libraryitem.isTransferred())
				AlertDialogs.showYesNoDialog(this, handler,
						ByteFormatter.isPlayableFile(libraryitem.getName()) ? R.string.should_download_resource_and_play:R.string.should_download_resource_and_open,
						R.string.perform_download, R.string.yes,
						R.string.no, new AutoPlayDownloadClickListener(
								this, libraryitem, resourceview));
			else
				handler.post(new ResourceDownloadToastRunnable(this,
						libraryitem));
		}
	}

	protected void openResource(LibraryItem libraryitem, boolean flag) {
		openResource(libraryitem, null, flag);
	}

	/**
	 * Sends an inbox request without attaching a listener.
	 */
	public void refreshMessages() {
		(new InboxRequest()).executeTaskAsync();
	}

	protected void refreshView(View view) {
		if (view != null && (view instanceof ResourceView))
			((ResourceView) view).refreshDownloadStatus();
	}

	/**
	 * Highlights the tab whose view id matches and stores that id in mCurrentTab, whereas
	 * setupTabs stores 1 there.
	 */
	protected void setSelectedTab(int i) {
		updateTabState(R.id.tab1, R.id.tab1 == i);
		updateTabState(R.id.tab2, R.id.tab2 == i);
		updateTabState(R.id.tab3, R.id.tab3 == i);
		mCurrentTab = i;
	}

	/**
	 * Shapes the inflated menu for one item. A complete item whose status is not NOT_DOWNLOADED
	 * gets the cached-copy or download control actions; anything else gets stream, open, download,
	 * per-server download and share.
	 */
	protected void setupContextMenu(ContextMenu contextmenu, TransferItem transferitem, Intent intent) {
		boolean flag = transferitem.getResourceType() == ItemType.File;
		boolean flag1 = false;
		DownloadStatus downloadstatus = ByteFormatter.getDownloadStatus(transferitem);
		if (downloadstatus == DownloadStatus.DOWNLOADED)
			flag1 = true;
		if (flag && transferitem.isComplete() && downloadstatus != DownloadStatus.NOT_DOWNLOADED) {
			MenuItem menuitem1 = contextmenu.findItem(R.id.stream);
			menuitem1.setVisible(false);
			MenuItem menuitem2 = contextmenu.findItem(R.id.open);
			menuitem2.setVisible(false);
			MenuItem menuitem3 = contextmenu.findItem(R.id.share);
			menuitem3.setVisible(false);
			MenuItem menuitem4 = contextmenu.findItem(R.id.download);
			menuitem4.setVisible(false);
			// A transferred item offers open cached and redownload; one still transferring offers
			// cancel and restart.
			if (transferitem.getTransferState() == TransferState.Transferred) {
				MenuItem menuitem6 = contextmenu.findItem(R.id.open_cached);
				menuitem6.setIntent(intent);
				menuitem6.setVisible(true);
				setMenuIcon(menuitem6, R.drawable.icon_view);
				MenuItem menuitem7 = contextmenu.findItem(R.id.redownload);
				menuitem7.setIntent(intent);
				menuitem7.setVisible(true);
				setMenuIcon(menuitem7, R.drawable.icon_download);
			} else {
				MenuItem menuitem5 = contextmenu.findItem(R.id.cancel_download);
				menuitem5.setIntent(intent);
				menuitem5.setVisible(true);
				setMenuIcon(menuitem5, R.drawable.icon_cancel_share);
				MenuItem menuitem8 = contextmenu.findItem(R.id.restart_download);
				menuitem8.setIntent(intent);
				menuitem8.setVisible(true);
				setMenuIcon(menuitem8, R.drawable.icon_download);
			}
		} else {
			MenuItem menuitem = contextmenu.findItem(R.id.stream);
			menuitem.setIntent(intent);
			menuitem.setVisible(false);
			// Stream shows only for video or audio files that are not yet downloaded.
			if (!flag1 && (ByteFormatter.isVideoFile(transferitem.getName())
					|| ByteFormatter.isAudioFile(transferitem.getName()))) {
				menuitem.setVisible(flag);
				setMenuIcon(menuitem, R.drawable.ic_menu_stream);
			}
			MenuItem menuitem9 = contextmenu.findItem(R.id.open);
			menuitem9.setIntent(intent);
			menuitem9.setVisible(flag);
			if (ByteFormatter.isImageFile(transferitem.getName()))
				menuitem9.setTitle(getString(R.string.view));
			else if (ByteFormatter.isVideoFile(transferitem.getName()) || ByteFormatter.isAudioFile(transferitem.getName()))
				menuitem9.setTitle(getString(R.string.play));
			setMenuIcon(menuitem9, R.drawable.icon_view);
			MenuItem menuitem10 = contextmenu.findItem(R.id.download);
			menuitem10.setVisible(!flag1 && flag);
			menuitem10.setIntent(intent);
			setMenuIcon(menuitem10, R.drawable.icon_download);
			// MusicActivity keeps its own server list; every other screen takes the adapter's
			// recent items.
			if (!(this instanceof MusicActivity))
				mOwnedServers = mAdapter.getRecentItems();
			if (mOwnedServers != null) {
				for (int i = 0; i < mOwnedServers.size(); i++) {
					// Each server adds an item with id 0 and its own Intent carrying the same
					// position and that server's uuid, which the default case of
					// onContextItemSelected matches.
					MenuItem menuitem11 = contextmenu.add(0, 0, 0, String.format(getString(R.string.download_to_lte), new Object[]
									{ ((HomeBaseServer) mOwnedServers.get(i)).getName() }));
					Intent intent1 = new Intent();
					intent1.putExtra("selected_file", intent
							.getIntExtra("selected_file", -1));
					intent1.putExtra("uuid", ((HomeBaseServer) mOwnedServers
							.get(i)).getUuid());
					menuitem11.setVisible(flag);
					menuitem11.setIntent(intent1);
					setMenuIcon(menuitem11, R.drawable.icon_download);
				}

			}
			MenuItem menuitem12 = contextmenu.findItem(R.id.share).setEnabled(
					true);
			menuitem12.setIntent(intent);
			setMenuIcon(menuitem12, R.drawable.icon_share);
		}
	}

	/**
	 * Tab views are looked up and wired only up to the count from getTabCount; supportsTabs is
	 * true only for categories with at least two tabs, so tab1 is always looked up before it is
	 * given the selected background.
	 */
	protected void setupTabs() {
		View view = findViewById(R.id.tab_bar);
		if (!supportsTabs()) {
			if (view != null)
				view.setVisibility(8);
		} else {
			if (view != null)
				view.setVisibility(0);
			int i = getTabCount();
			if (i > 0) {
				tab1 = (TextView) findViewById(R.id.tab1);
				tab1.setOnClickListener(this);
				tab1.setText(getTabName(1));
				tab1.setVisibility(0);
			}
			if (i > 1) {
				tab2 = (TextView) findViewById(R.id.tab2);
				tab2.setOnClickListener(this);
				tab2.setText(getTabName(2));
				tab2.setVisibility(0);
				View view1 = findViewById(R.id.tabSeparator1);
				if (view1 != null)
					view1.setVisibility(0);
			}
			if (i > 2) {
				tab3 = (TextView) findViewById(R.id.tab3);
				tab3.setOnClickListener(this);
				tab3.setText(getTabName(3));
				tab3.setVisibility(0);
				View view2 = findViewById(R.id.tabSeparator2);
				if (view2 != null)
					view2.setVisibility(0);
			}
			tab1.setBackgroundResource(R.drawable.ab_transparent_dark_holo);
			mCurrentTab = 1;
		}
	}

	/**
	 * Opens the share screen with the selected ids, the share session id and the sharing mode; the
	 * result comes back to onActivityResult under request code 3.
	 */
	protected void shareResource(long al[]) {
		if (mShareContextId == -1)
			mShareContextId = (new Random()).nextInt();
		Intent intent = new Intent(this, SendMessageActivity.class);
		intent.putExtra("selected_file", al);
		intent.putExtra("context_id", mShareContextId);
		intent.putExtra("folder_sharing", mIsFolderSharing);
		startActivityForResult(intent, 3);
	}

	@Override
	public boolean shouldFinishOnDBVersionChangedError() {
		return false;
	}

	@Override
	public void startSearch(String s, boolean flag, Bundle bundle, boolean flag1) {
		if (mCategoryType != -1) {
			bundle = new Bundle();
			bundle.putInt("LibIds", mCategoryType);
		}
		super.startSearch(s, flag, bundle, flag1);
	}

	/**
	 * A complete local file opens at once. A partial file opens when its transferred bytes reach
	 * getStreamingTarget, and otherwise a cancelable progress dialog is shown. The download starts
	 * whenever the file is missing or not fully transferred.
	 */
	protected void streamResource(LibraryItem libraryitem, ResourceView resourceview) {
		if (libraryitem != null) {
			File file = new File(libraryitem.getPath());
			boolean flag = file.exists();
			if (flag && file.length() == libraryitem.getSize()) {
				openResource(libraryitem, true);
			} else {
				// For example, a 10 MB file with 3 MB on disk and a streaming target of 2 MB opens
				// at once through the base class, while the download still continues because the
				// item is not transferred.
				if (flag && libraryitem
						.getTransferredBytes() >= GalririxApplication.getStreamingTarget()) {
					GalririxApplication.setPlayingResourceId(libraryitem.getKey());
					super.openResource(libraryitem);
				} else {
					TaskProgressDialog taskprogressdialog = TaskProgressDialog
							.getInstance(this);
					taskprogressdialog.setMessage(getString(R.string.streaming,
							new Object[] { libraryitem.getName() }));
					taskprogressdialog.setCancelable(true);
					taskprogressdialog.setCanceledOnTouchOutside(true);
					taskprogressdialog.show();
					GalririxApplication.setStreamingResourceId(libraryitem.getKey());
					GalririxApplication.setStreamingTarget(ByteFormatter.getStreamingTarget(libraryitem));
				}
				if (!flag || !libraryitem.isTransferred()) {
					onStartDownload(libraryitem);
					if (resourceview != null)
						resourceview.refreshDownloadStatus();
				}
			}
		}
	}

	/**
	 * Only categories 2 and 4, pictures and videos, show tabs.
	 */
	public boolean supportsTabs() {
		boolean flag = false;
		switch (mCategoryType) {
		default:
			break;

		case 2:
		case 4:
			flag = true;
			break;
		}
		return flag;
	}

	@Override
	public void timeout(int i, Response response) {
		super.timeout(i, response);
		switch (ResponseType.fromClass(response.getClass())) {
		case MarkFavoriteResponse:
			Map map = ((StatusResponse) response).getParams();
			String s = getString(R.string.resource);
			TransferItem transferitem;
			for (Iterator iterator = map.keySet().iterator(); iterator
					.hasNext(); s = transferitem.getName()) {
				transferitem = (TransferItem) iterator.next();
				transferitem.setActive(false);
			}

			ByteFormatter.showToast(GalririxApplication.getInstance(),
					GalririxApplication.getInstance().getHandler(), String
							.format(getString(R.string.resource_could_not_be_updated),
									new Object[] { s }));
			break;
		case GetResourcesResponse:
			sRefreshing = false;
			ByteFormatter.showToast(this, handler, getString(R.string.home_base_not_online));
			GalririxApplication.getInstance().notifyFileListChanged();
			updateUI();
			break;
		case LTEFileDownloadResponse:
			mLogger.info("Request timeout");
			break;
		default:
			break;
		}
		updateUI();
	}

	public void updateActionBar() {
		// An open picture folder offers its tile slideshow, unless the user is picking items.
		if (mParent != null && mCategoryType == 2 && !MainFolderAdapter.isSelectionActive()) {
			setupSlideshowActionBar();
			return;
		}
		setupCommonActionBar();
	}

	@Override
	public void updateTitle() {
		if (mCurrentViewType == LayoutMode.List) {
			isHeaderVisible = true;
		}
		// A hidden header also hides the tab bar.
		if (isHeaderVisible && mCurrentViewType == LayoutMode.Collage
				&& getResources().getConfiguration().orientation == 2) {
			isHeaderVisible = false;
		} else if (mCurrentViewType == LayoutMode.Collage
				&& getResources().getConfiguration().orientation == 1) {
			isHeaderVisible = true;
		}
		if (!isHeaderVisible) {
			findViewById(R.id.screen_header).setVisibility(8);
			findViewById(R.id.tab_bar).setVisibility(8);
		} else {
			String s = "";
			String s1 = "";
			if (this instanceof SearchDisplayActivity)
				s = String.format(getString(R.string.search_results),
						new Object[] { ((SearchDisplayActivity) this)
								.getSearchedKeyword() });
			else if (mParent != null) {
				s = mParent.getName();
				s1 = mParent.getFolderName();
			} else if (mAdapter != null
					&& mAdapter.getMode() == GroupMode.Timeline) {
				if (mAdapter.getParent() == null) {
					switch (mScreenType) {
					default:
						break;

					case PICTURES:
						s = getString(R.string.dashboard_pictures);
						break;

					case VIDEOS:
						s = getString(R.string.dashboard_videos);
						break;
					}
					// Long.MIN_VALUE and Long.MAX_VALUE mean the adapter found no dated items, so
					// a plain subtitle is used.
					if (mAdapter.getMaxTime() == Long.MIN_VALUE
							|| mAdapter.getMinTime() == Long.MAX_VALUE) {
						s1 = getString(R.string.timeline_subtitle_simple);
					} else {
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(mAdapter.getMinTime());
						SimpleDateFormat simpledateformat = new SimpleDateFormat(
								"MMMMM", Locale.getDefault());
						String s2 = (new StringBuilder()).append(
								calendar.get(1)).append(" ").append(
								simpledateformat.format(calendar.getTime()))
								.toString();
						calendar.setTimeInMillis(mAdapter.getMaxTime());
						String s3 = (new StringBuilder()).append(
								calendar.get(1)).append(" ").append(
								simpledateformat.format(calendar.getTime()))
								.toString();
						// Labels read "<year> <full month name>", since Calendar.get(1) is the
						// year. Equal bounds give a single-month subtitle, or "unknown" when the
						// time is not positive; a range uses "unknown" for a non-positive start.
						if (mAdapter.getMaxTime() == mAdapter.getMinTime()) {
							if (mAdapter.getMaxTime() > 0L)
								s1 = getString(R.string.timeline_subtitle_single,
										new Object[] { s2 });
							else
								s1 = getString(R.string.timeline_subtitle_single,
										new Object[] { getString(R.string.unknown) });
						} else {
							String s4 = s3;
							String s5 = null;
							if (mAdapter.getMinTime() <= 0L)
								s5 = getString(R.string.unknown);
							else
								s5 = s2;
							s1 = getString(R.string.timeline_subtitle,
									new Object[] { s5, s4 });
						}
					}
				} else {
					// Inside a month the title is the month label and the subtitle counts its
					// photos or videos through plural resources.
					s = ((DateHeaderItem) mAdapter.getParent()).getLabel();
					int i = 0;
					if (mScreenType == FileCategory.VIDEOS)
						i = R.plurals.videos_count;
					else
						i = R.plurals.photos_count;
					int j = mAdapter.getDataCount();
					s1 = getResources().getQuantityString(i, j, new Object[]
									{ Integer.valueOf(j) });
				}
			} else {
				// At the root of a non-timeline view the title follows the screen type, and the
				// subtitle counts items with singular and plural forms.
				if (mScreenType != null)
				switch (mScreenType) {
				default:
					break;

				case PICTURES:
					s = getString(R.string.dashboard_pictures);
					break;

				case VIDEOS:
					s = getString(R.string.dashboard_videos);
					break;

				case MUSIC:
					s = getString(R.string.dashboard_music);
					break;

				case DOCUMENTS:
					s = getString(R.string.dashboard_documents);
					break;

				case FILES:
					s = getString(R.string.dashboard_files);
					break;

				case RECENT:
					s = getString(R.string.dashboard_recent);
					break;

				case FAVORITES:
					s = getString(R.string.dashboard_favorites);
					break;

				case QUEUE:
					s = getString(R.string.dashboard_queue);
					break;
				}
				if (mAdapter != null) {
					int k = mAdapter.getDataCount();
					int l = 0;
					if (k == 1)
						l = R.string.item_count;
					else
						l = R.string.items_count;
					s1 = String
							.format(getString(l), new Object[] { Integer.valueOf(k) });
				}
			}
			((TextView) findViewById(R.id.screen_header_title)).setText(s);
			((TextView) findViewById(R.id.screen_header_subtitle)).setText(s1);
			findViewById(R.id.screen_header).setVisibility(
					ByteFormatter.toVisibility(true));
			if (findViewById(R.id.tab_bar) != null)
				if (supportsTabs())
					findViewById(R.id.tab_bar).setVisibility(
							ByteFormatter.toVisibility(true));
				else
					findViewById(R.id.tab_bar).setVisibility(8);
		}
	}

	@Override
	public void updateUI() {
		super.updateUI();
		updateActionBar();
		handler.post(new MainFolderEmptyViewRunnable(this));
	}

	/**
	 * Switches layouts only when the mode changes or true forces it; the old view is hidden and
	 * loses its adapter before the new one takes it.
	 */
	public void updateViewType(LayoutMode layoutmode, boolean flag) {
		if (mCurrentViewType != layoutmode || flag) {
			mCurrentViewType = layoutmode;
			if (mCurrentAbsListView != null) {
				mCurrentAbsListView.setVisibility(8);
				mCurrentAbsListView.setAdapter(null);
				if (mCurrentAbsListView.getEmptyView() != null)
					mCurrentAbsListView.getEmptyView().setVisibility(8);
			}
			mAdapter.setDisplayType(mCurrentViewType);
			// Lists use the platform list id; grid and collage share the grid view, with 1 column
			// in portrait and 2 in landscape.
			int i = android.R.id.list;
			switch (mCurrentViewType) {
			default:
				break;

			case Grid:
			case Collage:
				Display display = getWindowManager().getDefaultDisplay();
				int j = 0;
				if (display.getHeight() > display.getWidth())
					j = 1;
				else
					j = 2;
				mAdapter.setColumnCount(j);
				i = R.id.folder_grid_view;
				break;
			}
			mCurrentAbsListView = (AbsListView) findViewById(i);
			mCurrentAbsListView.setVisibility(0);
			mCurrentAbsListView.setAdapter(mAdapter);
			LinearLayout linearlayout = (LinearLayout) findViewById(R.id.main_folder_layout);
			// A collage gets no item clicks, no context menu and a white background; the other
			// layouts get both handlers and the screen background color.
			if (mCurrentViewType != LayoutMode.Collage) {
				mCurrentAbsListView.setOnItemClickListener(this);
				if (linearlayout != null)
					linearlayout.setBackgroundColor(getResources().getColor(R.color.screens_background_color));
			} else if (linearlayout != null)
				linearlayout.setBackgroundColor(getResources().getColor(R.color.white));
			mAdapter.setHeaderHidden(false);
			updateGridItemsCount();
			if (mCurrentViewType != LayoutMode.Collage)
				registerForContextMenu(mCurrentAbsListView);
			updateUI();
		}
	}

	protected void uploadFile(String s) {
		uploadFile(s, false);
	}

	/**
	 * Uploads a local path into the current parent, so mParent must be set; true marks the
	 * resource selected and suppresses the toast, and a missing file produces only the not-found
	 * message.
	 */
	protected void uploadFile(String s, boolean flag) {
		File file = new File(s);
		String s1;
		if (file.exists()) {
			LocalFileResource localfileresource = new LocalFileResource();
			localfileresource.setSelected(flag);
			localfileresource.setName(file.getName());
			localfileresource.setSize(file.length());
			localfileresource.setPath(s);
			// The parent key and the last library position decide where the server places the
			// upload.
			localfileresource.setParentId(mParent.getKey());
			localfileresource.setPosition(mCurrentLibraryFlag);
			uploadResource(localfileresource);
			Analytics.logEvent("Upload File", MediaCategory.toCategoryMap(
							"Upload File", file.getName()));
			s1 = String.format(getString(R.string.start_upload),
					new Object[] { localfileresource.getName() });
		} else {
			s1 = String.format(getString(R.string.file_not_found),
					new Object[] { file.getName() });
		}
		if (!flag)
			ByteFormatter.showToast(this, handler, s1);
		mLogger.info("Found resource which is in progress !!");
	}

	/**
	 * A file chosen by a tap, consumed and cleared by onCreateContextMenu.
	 */
	protected LibraryItem mSelectedFile;
	/**
	 * true while sharing whole folders rather than single files; the adapter's invert selection
	 * flag follows it.
	 */
	public boolean mIsFolderSharing;
	/**
	 * Current folder or library, or null at the root; saved as "pid" and looked up again by id and
	 * category on recreation.
	 */
	protected LibraryItem mParent;
	/**
	 * Whether the screen header and tab bar are shown; updateTitle recalculates it from the layout
	 * and orientation.
	 */
	private boolean isHeaderVisible;
}
