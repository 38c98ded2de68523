/*
 * Runs the screen where the user picks a homebase from a pager once the account and server list
 * have loaded. On a fresh start, setupUI shows a single searching placeholder and
 * startSwitchHomeBase either requests the account first or goes straight to the server list.
 * Replies arrive in onResponseReceived, error or timeout and flow into handleServers, which saves
 * the servers to the database and then chooses a mode and message from the plan and the server
 * flags. startHomeBase marks the chosen homebase as selected, opens DashboardActivity and
 * finishes. Static members hold a per-rotation cache of homebase pictures stored in private files,
 * plus two lazily built placeholder servers.
 */
package com.galririx.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.Analytics;
import unnamed.AlertDialogs;
import unnamed.AppPreferences;
import unnamed.ByteFormatter;
import unnamed.CachedBitmap;
import unnamed.ConnectionType;
import unnamed.DatabaseManager;
import unnamed.DeviceType;
import unnamed.GetAccountRequest;
import unnamed.GetAccountResponse;
import unnamed.GetServerRequest;
import unnamed.HideLoadingRunnable;
import unnamed.HomeBaseServer;
import unnamed.HomebaseMode;
import unnamed.HomebasePagerAdapter;
import unnamed.ImageCache;
import unnamed.GalririxAccount;
import unnamed.GalririxPlan;
import unnamed.Response;
import unnamed.ResponseType;
import unnamed.ServersResponse;
import unnamed.SetDefaultRequest;
import unnamed.ResourceHolderTask;
import unnamed.DismissProgressRunnable;
import unnamed.SetDefaultHBClickListener;
import unnamed.WelcomeDisplayRunnable;
import unnamed.DontShowAgainClickListener;
import unnamed.ShowMultipleHBDialogRunnable;
import unnamed.SimulateTouchRunnable;
import unnamed.CancelDialogClickListener;
import unnamed.UpdateHomebasesRunnable;

public class SelectHBActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
	/**
	 * Uuid of the placeholder built by getNotFoundServer; startHomeBase, getContextStatus and
	 * onHomebaseSelected compare entries against that placeholder.
	 */
	public static final String NO_REGISTERED_HOMEBASE_UUID = "NO_REGISTERED_HOMEBASE_UUID";
	public static final String SEARCHING_FOR_HOMEBASES_UUID = "SEARCHING_FOR_HOMEBASES_UUID";
	private TextView mHBSelectionMessage;
	public HomebasePagerAdapter mHomebasesAdapter;
	private boolean mHasInboxMessages;
	private boolean mRefreshing;
	public boolean mIsWelcomeDisplayed = false;
	public boolean mFromRefreshButton = false;
	public boolean mShouldAutoSelect = false;
	private boolean mShouldPerformGetAccount = false;
	private boolean mIsHBStarted = false;
	public ProgressDialog mProgressDialog = null;
	public ViewPager mHomebasePager;
	/**
	 * Both placeholders are created on first use and shared by every instance, so their names are
	 * read from resources only once.
	 */
	private static HomeBaseServer notFoundVirtualServer;
	private static HomeBaseServer searchingVirtualServer;
	/**
	 * Keyed by rotation; the synchronized wrapper is what saveHombasePictures locks while it
	 * iterates.
	 */
	private static Map sHbPictures;

	static {
		sHbPictures = Collections.synchronizedMap(new HashMap<Integer, CachedBitmap>());
	}

	public void onActionbarLogoClicked(View v) {
	}

	/**
	 * The simulated touch runs one second later on the activity's handler, not at once.
	 */
	public final void autoSelectHB() {
		handler.postDelayed(new SimulateTouchRunnable(this), 1000);
	}

	/**
	 * A later call with the same rotation overwrites the earlier entry.
	 */
	public static void addHomebasePicture(CachedBitmap bitmap) {
		if (sHbPictures == null) {
			sHbPictures = new HashMap<Integer, CachedBitmap>();
		}
		sHbPictures.put(bitmap.rotation, bitmap);
	}

	public static void clearCache() {
		if (sHbPictures != null) {
			sHbPictures.clear();
		}
	}

	/**
	 * setCancelable(false) means the dialog can be closed only by its two buttons; the chosen
	 * homebase is handed to SetDefaultHBClickListener.
	 */
	private void displayMarkDefaultConfirmationDialog(HomeBaseServer homebase) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format(getString(R.string.default_hb_selection_confirm), homebase.getName())).setCancelable(false).setPositiveButton(getString(R.string.select), new SetDefaultHBClickListener(this, homebase)).setNegativeButton(
				getString(R.string.cancel), new CancelDialogClickListener(this));
		builder.show();
	}

	/**
	 * The dialog is posted only while the don't-show-again box has never been ticked; once it has
	 * been ticked, auto-selection runs directly here instead.
	 */
	private void displayMultipleHBForProUsersDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.do_not_show_this_message_again, null);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox_dont_show_again);
		builder.setView(view);
		builder.setMessage(getString(R.string.one_hb_pro_title));
		builder.setPositiveButton(getString(R.string.ok), new DontShowAgainClickListener(this, checkbox));
		if (!AppPreferences.isCheckboxDontShow()) {
			runOnUiThread(new ShowMultipleHBDialogRunnable(this, builder));
		} else if (mShouldAutoSelect) {
			autoSelectHB();
		}
	}

	/**
	 * Returns the first homebase flagged default in list order, or null when none is flagged or
	 * the list is empty.
	 */
	private HomeBaseServer getDefaultHB(List<HomeBaseServer> homebases) {
		for (HomeBaseServer hb : homebases) {
			if (hb.isDefault()) {
				return hb;
			}
		}
		return null;
	}

	/**
	 * On a cache miss the picture is read from disk and stored; a failed read stores null, so the
	 * next call for that rotation tries the disk again. Example: the first call with 90 loads the
	 * file "pictures90".
	 */
	public static CachedBitmap getHomebasePicture(int rotation) {
		CachedBitmap bitmap = null;
		if (sHbPictures.get(rotation) == null) {
			sHbPictures.put(rotation, loadHomebasePictureByType(rotation));
			bitmap = (CachedBitmap) sHbPictures.get(rotation);
		} else {
			bitmap = (CachedBitmap) sHbPictures.get(rotation);
		}
		return bitmap;
	}

	/**
	 * Returns the same instance on every call, so callers can test entries against it with
	 * isSameServer.
	 */
	public static HomeBaseServer getNotFoundServer() {
		if (notFoundVirtualServer == null) {
			notFoundVirtualServer = new HomeBaseServer();
			notFoundVirtualServer.setUuid(NO_REGISTERED_HOMEBASE_UUID);
			notFoundVirtualServer.setName(GalririxApplication.getInstance().getResources().getString(R.string.homebases_not_found));
			notFoundVirtualServer.setConnType(ConnectionType.None);
		}
		return notFoundVirtualServer;
	}

	public static HomeBaseServer getSearchingServer() {
		if (searchingVirtualServer == null) {
			searchingVirtualServer = new HomeBaseServer();
			searchingVirtualServer.setUuid(SEARCHING_FOR_HOMEBASES_UUID);
			searchingVirtualServer.setName(GalririxApplication.getInstance().getResources().getString(R.string.searching));
			searchingVirtualServer.setConnType(ConnectionType.None);
		}
		return searchingVirtualServer;
	}

	/**
	 * The subscription is stored before anything else. An expired account opens the plan screen
	 * with argument 1, a valid one fetches the server list, and null (failure or timeout) falls
	 * back to handleServers(null), which shows only what the database holds.
	 */
	private void handleGetAccountResponse(GalririxAccount account) {
		if (account != null) {
			AppPreferences.setSubscription(account);
		}
		if (account != null && account.isSubscriptionExpired()) {
			startSelectAccountPlanActivity(1);
		} else {
			if (account != null) {
				refreshHBList(false);
			} else {
				handleServers(null);
			}
		}
	}

	/**
	 * True as soon as one homebase is not free; an empty list gives false.
	 */
	private boolean hasNonFreeHBs(List<HomeBaseServer> homebases) {
		for (HomeBaseServer homeBase : homebases) {
			if (!homeBase.isFree()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Dismissal is posted 300 ms later through DismissProgressRunnable rather than done here.
	 */
	private void hideProgressDialog() {
		handler.postDelayed(new DismissProgressRunnable(this), 300);
	}

	/**
	 * The File is used only for its name, so "pictures" plus the rotation is opened from the app's
	 * private files. Any exception, such as a missing file, is swallowed and yields null.
	 */
	private static CachedBitmap loadHomebasePictureByType(int rotation) {
		CachedBitmap bitmap = null;
		try {
			File file = new File("pictures" + rotation);
			FileInputStream fis = GalririxApplication.getInstance().openFileInput(file.getName());
			Bitmap b = BitmapFactory.decodeStream(fis);
			bitmap = new CachedBitmap(b, rotation);
			fis.close();
		} catch (Exception e) {
			// ignore: there's no pciture stored
		}
		return bitmap;
	}

	/**
	 * When the account is fetched first, the server list is requested later from
	 * handleGetAccountResponse, not here.
	 */
	private void performHBSelectionRequests(boolean shouldPerformGetAccountRequest) {
		if (shouldPerformGetAccountRequest) {
			GetAccountRequest req = new GetAccountRequest();
			req.addListener(this);
			req.executeTaskAsync();
			showProgressDialog(R.string.refreshing_account);
		} else {
			refreshHBList(false);
		}
	}

	/**
	 * Does nothing while a server request is in flight. Once the welcome text is showing, it
	 * refreshes with progress; before that, it restarts the whole flow from the searching
	 * placeholder.
	 */
	private void performSearch() {
		if (!mRefreshing) {
			if (mIsWelcomeDisplayed) {
				refreshHBList(true);
			} else {
				startSwitchHomeBase(true);
			}
		}
	}

	/**
	 * Removes the entry before recycling it, so a later getHomebasePicture for that rotation
	 * reloads from disk.
	 */
	public static void recycleBitmap(int rotation) {
		CachedBitmap cachedBmp = (CachedBitmap) sHbPictures.remove(rotation);
		if (cachedBmp != null && cachedBmp.bitmap != null) {
			cachedBmp.bitmap.recycle();
		}
	}

	/**
	 * mRefreshing is cleared by the GetServerResponse branches of onResponseReceived, error and
	 * timeout. Only the button path sets mFromRefreshButton, which handleServers reads to decide
	 * whether to report that nothing was found.
	 */
	private void refreshHBList(boolean refreshButtonClicked) {
		GetServerRequest req = new GetServerRequest();
		req.addListener(this);
		req.executeTaskAsync();
		mRefreshing = true;
		if (refreshButtonClicked) {
			mFromRefreshButton = true;
			showProgress(req, R.string.searching, this);
			updateUI();
		}
	}

	/**
	 * Iterating a synchronized map requires holding its lock, or a concurrent put could break the
	 * iterator.
	 */
	public static void saveHombasePictures() {
		synchronized (sHbPictures) {
			Iterator iterator = sHbPictures.values().iterator();
			while (iterator.hasNext()) {
				CachedBitmap cachedBmp = (CachedBitmap) iterator.next();
				saveHomebasePicture(cachedBmp);
			}
		}
	}

	/**
	 * PNG is lossless, so Android ignores the quality value 80. After a successful write the
	 * bitmap is recycled, so that entry's pixels can no longer be drawn.
	 */
	public static void saveHomebasePicture(CachedBitmap cachedBmp) {
		if (cachedBmp != null) {
			FileOutputStream fos = null;
			try {
				fos = GalririxApplication.getInstance().openFileOutput("pictures" + cachedBmp.rotation, Context.MODE_PRIVATE);
				cachedBmp.bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
				cachedBmp.bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Success comes back as SetDefaultResponse in onResponseReceived; error code 901 instead
	 * triggers a list refresh in error.
	 */
	public final void setDefaultHB(HomeBaseServer selectedHB) {
		SetDefaultRequest req = new SetDefaultRequest(selectedHB);
		req.addListener(this);
		req.executeTaskAsync();
		showProgress(req, R.string.default_hb_selection_setting, this);
	}

	/**
	 * Collections.reverse changes the caller's list in place. The message goes through the
	 * handler, the pages are updated on the UI thread, and updateUI runs straight away.
	 */
	private void showHBSelectionUI(boolean showSuggestion, HomebaseMode mode, String message, List<HomeBaseServer> homebases) {
		mHomebasesAdapter.setMode(mode);
		handler.post(new WelcomeDisplayRunnable(this, showSuggestion, message));
		Collections.reverse(homebases);
		runOnUiThread(new UpdateHomebasesRunnable(this, homebases));
		updateUI();
	}

	/**
	 * Any visible dialog is dismissed first so that only one exists; the new one is indeterminate
	 * and cannot be cancelled.
	 */
	private void showProgressDialog(int messageResId) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = ProgressDialog.show(this, "", getString(messageResId), true, false);
	}

	/**
	 * mIsHBStarted blocks a second start from onHomebaseSelected or onItemClick. Picking the
	 * not-found placeholder clears the selected flag instead of marking a homebase. Otherwise
	 * every owned homebase is rewritten, with selected set true only for the matching uuid. The
	 * caches are cleared after finish.
	 */
	private void startHomeBase(HomeBaseServer selectedHb) {
		mIsHBStarted = true;
		Intent inboxScreeen = new Intent(SelectHBActivity.this, DashboardActivity.class);
		inboxScreeen.putExtra("perform_get_account_in_select_hb_screen", false);
		if (!selectedHb.isSameServer(getNotFoundServer())) {
			AppPreferences.setIsHomeBaseSelected(true);
			List<HomeBaseServer> hbList = DatabaseManager.getOwnedHomebases();
			for (HomeBaseServer hb : hbList) {
				hb.setSelected(selectedHb.getUuid().equals(hb.getUuid()));
				DatabaseManager.updateHomebase(hb);
			}
			Map<String, String> info = new HashMap<String, String>();
			info.put("Homebase Type", DeviceType.fromCode(selectedHb.getPcType()).getLabel());
			if (ByteFormatter.isTablet()) {
				Analytics.logEvent("Homebase Type (tablet)", info);
			} else {
				Analytics.logEvent("Homebase Type (phone)", info);
			}
		} else {
			AppPreferences.setIsHomeBaseSelected(false);
		}
		AppPreferences.setIsInHbSelectionScreen(false);
		startActivity(inboxScreeen);
		finish();
		ImageCache.getInstance().clearAll();
		clearCache();
	}

	/**
	 * refreshList is true only on a fresh creation; a recreated activity shows the database
	 * contents without any network request.
	 */
	private void startSwitchHomeBase(boolean refreshList) {
		List<HomeBaseServer> virtualHBS = new ArrayList<HomeBaseServer>();
		if (refreshList) {
			virtualHBS.add(getSearchingServer());
			runOnUiThread(new UpdateHomebasesRunnable(this, virtualHBS));
			performHBSelectionRequests(mShouldPerformGetAccount);
		} else {
			handleServers(null);
		}
		updateUI();
	}

	/**
	 * Clears each view's background callback depth-first, then empties every ViewGroup; any
	 * exception simply stops the walk.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	@Override
	public void clearBackground() {
		try {
			findViewById(R.id.window_background).setBackgroundDrawable(null);
		} catch (Exception e) {
		}
	}

	@Override
	public void error(int id, Response r) {
		super.error(id, r);
		runOnUiThread(new HideLoadingRunnable(this));
		// An account failure goes on with the stored list, a server-list failure shows the stored
		// list plus an error, and a set-default failure with code 901 refreshes the list instead
		// of showing an error.
		switch (ResponseType.fromClass(r.getClass())) {
			case GetAccounResponse:
				mShouldPerformGetAccount = false;
				handleGetAccountResponse(null);
				hideProgressDialog();
				break;
			case GetServerResponse:
				handleServers(null);
				mRefreshing = false;
				AlertDialogs.showMessage(this, handler, R.string.get_servers_error, R.string.error);
				break;
			case SetDefaultResponse:
				if (r.errorCode.getCode() == 901) {
					refreshHBList(false);
				} else
					AlertDialogs.showMessage(this, handler, R.string.default_hb_selection_failed, R.string.error);
				break;
			default:
				break;
		}
	}

	@Override
	public CharSequence getContextStatus() {
		// Shows searching while refreshing. When the pager is empty or holds only the not-found
		// placeholder, it shows "no homebase"; otherwise it shows the count with a singular or
		// plural string. Example: 3 pages formats the plural string with 3.
		return !mRefreshing ? (mHomebasesAdapter.getCount() == 0 || (mHomebasesAdapter.getCount() == 1 && ((HomeBaseServer) mHomebasesAdapter.getPages().get(0)).isSameServer(getNotFoundServer())) ? getString(R.string.no_homebase) : String
				.format(getString(mHomebasesAdapter.getCount() == 1 ? R.string.homebase_count : R.string.homebase_count_plural), mHomebasesAdapter.getCount())) : getString(R.string.searching);
	}

	/**
	 * A null list leaves the database untouched and only redisplays it; a non-null list saves
	 * every server, then deletes the owned ones whose uuid is not in it.
	 */
	public void handleServers(List<HomeBaseServer> serverList) {
		// remove all deleted servers
		List<String> retrievedUuids = new ArrayList<String>();
		if (serverList != null) {
			for (HomeBaseServer server : serverList) {
				// The uuids are bound as arguments of the delete below, so they stay raw.
				retrievedUuids.add(String.valueOf(server.getUuid()));
				DatabaseManager.saveHomebase(server);
			}
			DatabaseManager.deleteOwnedHomebasesExcept(retrievedUuids);
		}
		List<HomeBaseServer> allHomebases = DatabaseManager.getOwnedHomebases();
		// display results
		if (allHomebases != null && allHomebases.size() > 0) {
			// Paid plan: select mode with no message; if only one homebase exists, the pro-user
			// dialog follows.
			GalririxPlan plan = retrieveGalririxPlan();
			if (plan != null && plan.isPaidPlan()) {
				showHBSelectionUI(false, HomebaseMode.SELECT_HB, null, allHomebases);
				if (allHomebases.size() == 1) {
					displayMultipleHBForProUsersDialog();
				}
			} else if (hasNonFreeHBs(allHomebases)) {
				// Free plan with paid homebases: if a default exists, select mode names it; if
				// not, mark-default mode asks for one, with wording that depends on whether there
				// are one or several.
				HomeBaseServer defaultHB = getDefaultHB(allHomebases);
				if (defaultHB != null) {
					showHBSelectionUI(false, HomebaseMode.SELECT_HB, String.format(getString(R.string.hb_selection_screen_free_account_nonfree_hbs), defaultHB.getName()), allHomebases);
				} else {
					if (allHomebases.size() > 1) {
						showHBSelectionUI(false, HomebaseMode.MARK_DEFAULT_HB, getString(R.string.default_hb_selection_more_hbs), allHomebases);
					} else {
						showHBSelectionUI(false, HomebaseMode.MARK_DEFAULT_HB, String.format(getString(R.string.default_hb_selection_one_hb), allHomebases.get(0).getName()), allHomebases);
					}
				}
			} else {
				// Free plan with only free homebases.
				showHBSelectionUI(false, HomebaseMode.SELECT_HB, getString(R.string.hb_selection_screen_free_account_free_hbs), allHomebases);
			}
		} else {
			// Nothing owned. Without inbox messages the welcome suggestion is shown; with messages
			// the not-found placeholder becomes the only page and is started at once if
			// auto-select was requested.
			if (!mHasInboxMessages) {
				if (mFromRefreshButton) {
					if (ByteFormatter.isConnected(getApplicationContext())) {
						ByteFormatter.showMessage(SelectHBActivity.this, handler, getString(R.string.no_hb_no_inbox));
					} else {
						ByteFormatter.showMessage(SelectHBActivity.this, handler, getString(R.string.no_internet_connection));
					}
				}
				// Reset so that a later automatic load does not repeat the message.
				mFromRefreshButton = false;
				showHBSelectionUI(true, HomebaseMode.MARK_DEFAULT_HB, null, allHomebases);
			} else {
				allHomebases = new ArrayList<HomeBaseServer>();
				allHomebases.add(getNotFoundServer());
				if (mShouldAutoSelect) {
					startHomeBase(getNotFoundServer());
				} else {
					showHBSelectionUI(false, HomebaseMode.MARK_DEFAULT_HB, null, allHomebases);
				}
			}
		}
	}

	@Override
	public boolean hasStatusBar() {
		return false;
	}

	@Override
	public void onActionbarButton1Clicked() {
		performSearch();
	}

	public void onActionbarButton1Clicked(View v) {
		onActionbarButton1Clicked();
	}

	/**
	 * For request 103 with result 1031 or RESULT_OK, the list is refreshed and then falls into
	 * default, which calls super and returns; all other codes reach the final super call, so super
	 * runs exactly once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 103:
				switch (resultCode) {
					case 1031:
					case Activity.RESULT_OK:
						refreshHBList(false);
					default:
						super.onActivityResult(requestCode, resultCode, data);
						return;
				}
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.select_hb_button:
				startHomeBase(mHomebasesAdapter.getPage(mHomebasePager.getCurrentItem()));
				break;
			case R.id.refresh_hb_button:
				refreshHBList(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Adapter visibility follows the orientation, and the background is set again so it
		// redraws for the new configuration.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mHomebasesAdapter.setVisible(true);
		} else {
			mHomebasesAdapter.setVisible(false);
		}
		findViewById(R.id.window_background).setBackgroundDrawable(null);
		findViewById(R.id.window_background).setBackgroundResource(R.drawable.galririx_background);
		findViewById(R.id.window_background).invalidate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Events are unregistered before the layout is built and the search starts.
		GalririxApplication.getInstance().unregisterEvents();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_hb_layout);
		setupUI(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.switch_hb_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindDrawables(findViewById(R.id.window_background));
		mHomebasesAdapter = null;
	}

	/**
	 * Ignored after a homebase has started or while the searching placeholder is showing. It
	 * starts the homebase if it is the not-found placeholder, free, the default, or the plan is
	 * paid; otherwise it opens the purchase flow.
	 */
	public void onHomebaseSelected(View v) {
		if (!mIsHBStarted) {
			HomeBaseServer hb = mHomebasesAdapter.getPage(mHomebasePager.getCurrentItem());
			GalririxPlan plan = retrieveGalririxPlan();
			if (!hb.isSameServer(getSearchingServer())) {
				if (hb.isSameServer(getNotFoundServer()) || hb.isFree() || hb.isDefault() || (plan != null && plan.isPaidPlan())) {
					startHomeBase(hb);
				} else
					onUpgradeAccountClicked();
			}
		}
	}

	/**
	 * Unlike onHomebaseSelected, this skips the plan checks and starts any page except the
	 * searching placeholder.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (!mIsHBStarted) {
			HomeBaseServer hb = mHomebasesAdapter.getPage(position);
			if (!hb.isSameServer(getSearchingServer())) {
				startHomeBase(hb);
			}
		}
	}

	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		updateUI();
	}

	public void onMarkDefaultHBClicked() {
		displayMarkDefaultConfirmationDialog(mHomebasesAdapter.getPage(mHomebasePager.getCurrentItem()));
	}

	public void onNothingSelected(AdapterView parent) {
		updateUI();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
			case R.id.refresh:
				performSearch();
				consumed = true;
				break;
			// Falls into default, which only breaks, so consumed stays true.
			case R.id.exit_menu:
				finish();
				consumed = true;
			default:
				break;
		}
		return consumed || super.onOptionsItemSelected(item);
	}

	public void onResponseReceived(int id, Response r) {
		super.onResponseReceived(id, r);
		runOnUiThread(new HideLoadingRunnable(this));
		switch (ResponseType.fromClass(r.getClass())) {
			case SetDefaultResponse:
				// For this response type, the response object itself carries the homebase that was
				// made default.
				HomeBaseServer hb = ((ResourceHolderTask) r).getResource();
				hb.setDefault(true);
				DatabaseManager.saveHomebase(hb);
				startHomeBase(hb);
				break;
			case GetAccounResponse:
				mShouldPerformGetAccount = false;
				GetAccountResponse resp = (GetAccountResponse) r;
				handleGetAccountResponse(resp.getSubscription());
				hideProgressDialog();
				break;
			case GetServerResponse:
				ServersResponse sr = (ServersResponse) r;
				mHasInboxMessages = sr.getHasMessages();
				handleServers(sr.getServers());
				// The stored pictures version changes only when the server sends a nonzero value
				// that differs from it.
				if (sr.getPictureVersion() != 0 && AppPreferences.getPicturesVersion() != sr.getPictureVersion()) {
					AppPreferences.setPicturesVersion(sr.getPictureVersion());
				}
				mRefreshing = false;
				break;
			case SendHBDetailsResponse:
				ByteFormatter.showMessage(this, handler, getString(R.string.hb_details_email_sent));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppPreferences.setIsInHbSelectionScreen(true);
	}

	public void onUpgradeAccountClicked() {
		startPurchaseActivity(this);
	}

	/**
	 * Null when no session info exists, which the plan checks treat as not paid.
	 */
	public GalririxPlan retrieveGalririxPlan() {
		GalririxPlan plan = null;
		if (GalririxApplication.getSessionInfo() != null ) {
			plan = GalririxApplication.getSessionInfo().plan;
		}
		return plan;
	}

	/**
	 * The adapter starts with only the searching placeholder. Both intent extras are read before
	 * startSwitchHomeBase, which uses mShouldPerformGetAccount; the defaults are no auto-start and
	 * fetching the account.
	 */
	protected void setupUI(Bundle savedInstanceState) {
		mHBSelectionMessage = (TextView) findViewById(R.id.hb_message);
		mHomebasePager = (ViewPager) findViewById(R.id.hb_list);
		mHomebasesAdapter = new HomebasePagerAdapter(this);
		List<HomeBaseServer> searchinghb = new ArrayList<HomeBaseServer>();
		searchinghb.add(getSearchingServer());
		mHomebasesAdapter.setPages(searchinghb);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mHomebasesAdapter.setVisible(true);
		} else {
			mHomebasesAdapter.setVisible(false);
		}
		mHomebasePager.setAdapter(mHomebasesAdapter);
		setupRefreshNoSearchActionBar();
		findViewById(R.id.status_bar).setVisibility(View.GONE);
		((Button) findViewById(R.id.refresh_hb_button)).setOnClickListener(this);
		mShouldAutoSelect = getIntent().getBooleanExtra("Auto_start_HB", false);
		mShouldPerformGetAccount = getIntent().getBooleanExtra("perform_get_account_in_select_hb_screen", true);
		startSwitchHomeBase(savedInstanceState == null);
	}

	public boolean shouldFinishOnDBVersionChangedError() {
		return false;
	}

	/**
	 * Mirrors error, except that a server-list timeout shows no message and a set-default timeout
	 * always reports failure.
	 */
	public void timeout(int id, Response r) {
		super.timeout(id, r);
		runOnUiThread(new HideLoadingRunnable(this));
		switch (ResponseType.fromClass(r.getClass())) {
			case GetServerResponse:
				handleServers(null);
				mRefreshing = false;
				break;
			case SetDefaultResponse:
				AlertDialogs.showMessage(this, handler, R.string.default_hb_selection_failed, R.string.error);
				break;
			case GetAccounResponse:
				mShouldPerformGetAccount = false;
				handleGetAccountResponse(null);
				hideProgressDialog();
				break;
			default:
				break;
		}
	}
	
}
