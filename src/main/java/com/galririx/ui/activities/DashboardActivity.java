/*
 * Home screen that shows one tile per library or feature and routes taps to the matching activity.
 * When no home base is chosen, it dims and blocks the tiles that need one. On a fresh start it
 * registers the application-wide event handlers and resumes pending work; on destroy it
 * unregisters them unless instance state is being saved. Handler messages drive resource
 * refreshes, network resets and the update-account alert, and account responses may send the user
 * to choose a plan. Launch counts and usage time kept in shared preferences decide whether a
 * rating prompt appears.
 */
package com.galririx.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import java.util.Date;

import unnamed.AlertDialogs;
import unnamed.AppPreferences;
import unnamed.Analytics;
import unnamed.ByteFormatter;
import unnamed.ConnectionType;
import unnamed.DatabaseManager;
import unnamed.GetAccountResponse;
import unnamed.HomeBaseServer;
import unnamed.LibraryType;
import unnamed.GalririxAccount;
import unnamed.RateAppDialogListener;
import unnamed.RatingPrompt;
import unnamed.RequestUtil;
import unnamed.Response;
import unnamed.ResponseType;
import unnamed.UnreadMessagesTask;

public class DashboardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Alpha on the 0–255 scale, used for tiles that need a home base when none is selected.
	 */
	private static final int DISABLED_ALPHA = 120;	
	/**
	 * Static, so its value outlives the instance being destroyed. It is set in onSaveInstanceState
	 * and cleared in onResume and onDestroy.
	 */
	private static boolean mSavingInstance = false;
	
	/**
	 * Set from the perform_get_account_in_select_hb_screen extra. When false, it skips the account
	 * request on the next onResume only.
	 */
	private boolean shouldPerformGetAccount = true;

	/**
	 * Count shown on the shared-with-me badge by updateUnreadMessages; it is public so other code
	 * can set it.
	 */
	public int mUnreadMessages;
	
	/**
	 * Read once in onCreate. The tile handlers and the action bar choice use this snapshot, while
	 * setupDashboardIcon checks the preference anew each time.
	 */
	private boolean mHasHomebase;

	private void setupDashboardIcon(int id, boolean grayIfNoManager) {
		ImageView v = (ImageView) this.findViewById(id);
		if(v != null){
			// Tiles passed with grayIfNoManager false (queue and shared with me) stay fully
			// visible. Every tile found still gets the click listener.
			if(!AppPreferences.isHomeBaseSelected() && grayIfNoManager) 
				v.setAlpha(DISABLED_ALPHA);
			v.setOnClickListener(this);
		}
	}

	private void setupDashboardUI(boolean fromOnCreate) {
		// Inflating the layout again replaces every view, so all tiles must be wired again after
		// it.
		this.setContentView(R.layout.dashboard_layout);
		this.setupDashboardIcon(R.id.dashboard_documents, true);
		this.setupDashboardIcon(R.id.dashboard_favorites, true);
		this.setupDashboardIcon(R.id.dashboard_files, true);
		this.setupDashboardIcon(R.id.dashboard_music, true);
		this.setupDashboardIcon(R.id.dashboard_pictures, true);
		this.setupDashboardIcon(R.id.dashboard_queue, false);
		this.setupDashboardIcon(R.id.dashboard_recent, true);
		this.setupDashboardIcon(R.id.dashboard_shared_with_me, false);
		this.setupDashboardIcon(R.id.dashboard_videos, true);
		
		if(mHasHomebase){
			this.setupCommonActionBar();
		}else{
			this.setupNoButtonsActionBar();	
		}
		
		// Only the configuration-change path passes true. It resets the status bar flag so
		// updateStatusBar rebuilds it for the new views, and it restores the unread badge on the
		// new layout.
		if(fromOnCreate){
			mStatusBarInitialized = false;		
			this.updateStatusBar();
			this.updateUnreadMessages();		
		}
	}

	public final void updateUnreadMessages(){		
		View view = this.findViewById(R.id.dashboard_shared_with_me_unread);
		if(view != null && view instanceof TextView){
			TextView unreadMessages = (TextView)view;
			// Zero or a negative count hides the badge; a count of 3 shows the text 3.
			if(mUnreadMessages > 0){
				unreadMessages.setText(String.valueOf(mUnreadMessages));
				unreadMessages.setVisibility(ByteFormatter.toVisibility(true));
			}else{
				unreadMessages.setVisibility(ByteFormatter.toVisibility(false));
			}
			
		}
	}

	@Override
	public void clearBackground() {
		try {
			// findViewById returns null when the layout has no such view. The resulting exception,
			// like any other here, is ignored.
			this.findViewById(R.id.window_background).setBackgroundDrawable(null);
		} catch (Exception e) {
		}
	}

	@Override
	public int getConnectionIconId() {
		return ByteFormatter.getConnectionIconId();
	}

	@Override
	public CharSequence getConnectionStatus() {
		return ByteFormatter.getConnectionStatus(this);
	}

	@Override
	public CharSequence getContextStatus() {
		// While sRefreshing is set, the context line shows the loading string instead of the
		// inherited status.
		if(!sRefreshing){
			return super.getContextStatus();
		}else{
			return this.getString(R.string.loading);
		}
	}

	@Override
	public CharSequence getHomeBaseStatus() {
		HomeBaseServer hb = DatabaseManager.getCurrentHomebase();
		if(hb != null)
			return hb.getName();
		else
			return super.getHomeBaseStatus();
	}

	/**
	 * Opens the market application
	 */
	public void goToMarket(Context aActivity) {
		Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(GalririxApplication.getMarketUri());
		aActivity.startActivity(goToMarket);
	}

	@Override
	public boolean handleMessage(Message aMsg) {
		// Code 0 refreshes resources. Code 2 resets the network only when there is a current home
		// base whose connection type is not None. Code 25 shows the update-account alert. Every
		// message then also goes to the base handler, whose result is returned.
		switch(aMsg.what){
		case 0:	
			this.refreshResources();
			break;
		case 2:
			HomeBaseServer current = DatabaseManager.getCurrentHomebase();
			if(current != null && current.getConnType() != ConnectionType.None){
				GalririxApplication.getInstance().notifyNetworkReset();
			}
			break;
		case 25:{
			this.displayUpdateAccountAlert(GalririxApplication.getSessionInfo() ,this);
			break;
		}
		}

		return super.handleMessage(aMsg);
	}

	public void onActionbarButton1Clicked(View aView) {			
		// Logs both events as coming from the action bar, then refreshes resources and redraws the
		// status bar.
		Analytics.logEvent("Refresh Connection", RequestUtil.sourceActionBarParams()); 
		Analytics.logEvent("Refresh Resources", RequestUtil.sourceActionBarParams()); 
		this.refreshResources();	
		this.updateStatusBar();
	}

	public void onActionbarButton2Clicked(View button) {
		this.onSearchRequested();
	}

	public void onActionbarLogoClicked(View aButton) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	

	@Override
	public void onClick(View aButton) {
		Intent intent = null;
		boolean showNoHomeBaseAlert = false;
		// Tiles other than shared with me and queue require a home base. Without one, they set
		// showNoHomeBaseAlert instead of starting an activity.
		switch (aButton.getId()) {
		case R.id.dashboard_files:
			if(mHasHomebase){
				intent = new Intent(this, FilesActivity.class);
				this.startActivity(intent);	
			}else{
				showNoHomeBaseAlert = true;
			}
			// The analytics event is logged even when the alert is shown instead of the screen.
			Analytics.logEvent("Browse Library", LibraryType.Files.toMap("Browse Library")); 
			break;
		case R.id.dashboard_shared_with_me:
			intent = new Intent(this, InboxActivity.class);
			intent.putExtra("GetInbox", true);
			this.startActivity(intent);	
			break;
		case R.id.dashboard_favorites:
			if(mHasHomebase){
				intent = new Intent(this, FavoritesActivity.class);
				this.startActivity(intent);	
			}else{
				showNoHomeBaseAlert = true;
			}
			break;
		case R.id.dashboard_queue:				
			intent = new Intent(this, QueueActivity.class);
			this.startActivity(intent);	
			break;
		case R.id.dashboard_documents:
			if(mHasHomebase){
				intent = new Intent(this, MainFolderActivity.class);
				// Each library tile opens its screen with its own LibIds value: 1 documents, 4
				// videos, 8 music, 2 pictures.
				intent.putExtra("LibIds", 1);
				this.startActivity(intent);	
			}else{
				showNoHomeBaseAlert = true;				
			}
			Analytics.logEvent("Browse Library", LibraryType.Documents.toMap("Browse Library")); 
			break;
		case R.id.dashboard_videos:
			if(mHasHomebase){
				intent = new Intent(this, MainFolderActivity.class);
				intent.putExtra("LibIds", 4);
				this.startActivity(intent);	
			}else{
				showNoHomeBaseAlert = true;				
			}
			Analytics.logEvent("Browse Library", LibraryType.Videos.toMap("Browse Library")); 
			break;
		case R.id.dashboard_music:
			if(mHasHomebase){
				intent = new Intent(this, com.galririx.ui.activities.MusicActivity.class);
				intent.putExtra("LibIds", 8);
				this.startActivity(intent);	
			}else{
				showNoHomeBaseAlert = true;				
			}
			Analytics.logEvent("Browse Library", LibraryType.Music.toMap("Browse Library")); 
			break;
		case R.id.dashboard_pictures:
			if(mHasHomebase){
				intent = new Intent(this,MainFolderActivity.class);
				intent.putExtra("LibIds", 2);
				this.startActivity(intent);	
			}else{
				showNoHomeBaseAlert = true;				
			}
			Analytics.logEvent("Browse Library", LibraryType.Pictures.toMap("Browse Library")); 
			break;
		case R.id.dashboard_recent:
			if(mHasHomebase){
				intent = new Intent(this, RecentActivity.class);
				this.startActivity(intent);	
			}else{
				showNoHomeBaseAlert = true;				
			}
			break;
		}
		
		// The alert is shown once, after the switch, for whichever tile lacked a home base.
		if(showNoHomeBaseAlert){			 
			AlertDialogs.showMessage(this,this.handler, R.string.no_homebase_alert_message, R.string.no_homebase);
		}
	}
	
	@Override
	public boolean shouldFinishOnDBVersionChangedError() {
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Rebuilds the whole UI with fromOnCreate true, so the status bar and unread badge are
		// refreshed on the new layout.
		this.setupDashboardUI(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Must be read before setupDashboardUI, which picks the action bar from it.
		mHasHomebase = AppPreferences.isHomeBaseSelected();
		
		this.setupDashboardUI(false);
		
		// Registration and resume run only on a fresh start, not when recreated from saved state.
		// This matches onDestroy, which skips unregistering while state is being saved.
		if (savedInstanceState == null) {
			GalririxApplication.getInstance().registerEvents(); 
			GalririxApplication.getInstance().registerHandler(3, this.handler);
			GalririxApplication.getInstance().registerHandler(0, this.handler);
			GalririxApplication.getInstance().registerHandler(2, this.handler);
			GalririxApplication.getInstance().registerHandler(1, this.handler);
			GalririxApplication.getInstance().registerHandler(25, this.handler);
			this.resumeAllAsync();
			Bundle extras = this.getIntent().getExtras();
			if(AppPreferences.isRatingAlertActive() && extras != null){
				boolean showAlertDialog = extras.getBoolean("show_rate_alert_dialog");
				// The in-app rating dialog needs a reachable home base, the show_rate_alert_dialog
				// extra set, and a usage counter that is a multiple of 7 (for example 14 but not
				// 15).
				if(GalririxApplication.isHomebaseReachable() && AppPreferences.getAppUsageCounter() % 7 == 0 && showAlertDialog){
					this.rateAppplicationDialog();
				}
			}
			// Defaults to true, so the account request runs unless the launching intent turns it
			// off.
			shouldPerformGetAccount = this.getIntent().getBooleanExtra("perform_get_account_in_select_hb_screen", true);
		}
        RatingPrompt rateDialog = new RatingPrompt(this);
        boolean showRateDialog = true;
        // The second rating prompt below is skipped when there is no app name, no connected
        // network, or an earlier rating.
        if(rateDialog.appName == null){
        	showRateDialog = false;
        }else{
        	NetworkInfo activeNetworkInfo = ((ConnectivityManager) rateDialog.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        	if(activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()){
        		showRateDialog = false;
        	}else{
        		SharedPreferences ratings = rateDialog.context.getSharedPreferences("Fiksu.ratingsDictionary", 0);
        		if(ratings.getBoolean("Fiksu.alreadyRated", false)){
        			showRateDialog = false;
        		}else{
        			SharedPreferences.Editor editor = ratings.edit();
        			// Every pass through here counts as a launch and is committed, even when the
        			// prompt is not shown.
        			int launches = ratings.getInt("Fiksu.numberOfLaunches", 0) + 1;
        			editor.putInt("Fiksu.numberOfLaunches", launches);
        			Date now = new Date();
        			// Defaults to now when unset, so the equality check below marks the first
        			// recorded launch, which then stores its time.
        			long firstLaunchedAt = ratings.getLong("Fiksu.firstLaunchedAt", now.getTime());
        			// more than five days since the first launch
        			boolean longEnoughInUse = now.getTime() - firstLaunchedAt > 432000000L;
        			if(now.getTime() == firstLaunchedAt){
        				editor.putLong("Fiksu.firstLaunchedAt", now.getTime());
        			}
        			editor.commit();
        			// The prompt needs at least five counted launches and more than five days of
        			// use; launch 6 on day 3 still shows nothing.
        			if(launches < 5 || !longEnoughInUse){
        				showRateDialog = false;
        			}
        		}
        	}
        }
        if(showRateDialog){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(rateDialog.context);
			alertDialog.setTitle("Enjoying " + rateDialog.appName + "?");
			alertDialog.setMessage("If so, please rate it in the Android Marketplace.  It takes less than a minute and we appreciate your support!");
			alertDialog.setPositiveButton("Rate " + rateDialog.appName, rateDialog.rateListener);
			alertDialog.setNegativeButton("No thanks", rateDialog.noThanksListener);
			alertDialog.setNeutralButton("Remind me later", rateDialog.remindLaterListener);
			alertDialog.show();	
        }
        
        
        // The flag is cleared right after, so the update alert is tied to this one creation.
        if(AppPreferences.isUpdateAlertShouldBeDisplayed()){
    		this.displayUpdateAccountAlert(GalririxApplication.getSessionInfo() ,this);
        }
        
        AppPreferences.setUpdateAlertShouldBeDisplayed(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.dashboard_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Skipping the unregister while saving keeps the application handlers for the recreated
		// dashboard. The flag is then reset.
		if(!mSavingInstance) GalririxApplication.getInstance().unregisterEvents();
		
		mSavingInstance = false;

		this.clearBackground();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent intent;
		
		switch (item.getItemId()) {
		case R.id.refresh:
			Analytics.logEvent("Refresh Connection", RequestUtil.sourceMenuParams()); 
			Analytics.logEvent("Refresh Resources", RequestUtil.sourceMenuParams()); 
			this.refreshResources();
			break;

		case R.id.feedback:
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { this.getString(R.string.galririx_feedback_email) });
			intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.feedback_subject));
			intent.putExtra(Intent.EXTRA_TEXT, "");
			this.startActivity(Intent.createChooser(intent, this.getString(R.string.send_feedback_chooser_title)));
			// falls through to default

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		this.getMenuInflater();
		// Refresh is offered only when a home base is selected.
		menu.findItem(R.id.refresh).setVisible(AppPreferences.isHomeBaseSelected());
		
		return true;
	}
	
	@Override
	public void onResponseReceived(int requestId, Response response) {
		super.onResponseReceived(requestId, response);
		switch (ResponseType.fromClass(response.getClass())) {
		case GetAccounResponse:
			GetAccountResponse gaResponse = (GetAccountResponse) response;
			GalririxAccount account = gaResponse.getSubscription();
			AppPreferences.setSubscription(account);
			// An expired subscription opens plan selection with type 1, unless the stored upgrade
			// type is already 1.
			if (account.isSubscriptionExpired() && AppPreferences.getUpgradeType() != 1) {
				startSelectAccountPlanActivity(1);
			}
			break;

		}
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resuming means no state save is pending, so a later destroy will unregister events.
		mSavingInstance = false;
		
		// One-shot request to open the queue: the preference is cleared after starting it.
		if(AppPreferences.shouldOpenQueue()){		
			Intent queue = new Intent(this,QueueActivity.class);
			this.startActivity(queue);
			
			AppPreferences.setShouldOpenQueue(false);
		}	
		
		// Unread counts are fetched on every resume.
		UnreadMessagesTask umt = new UnreadMessagesTask(this,null);
		umt.execute();
		
		// Skipping the request once resets the flag, so later resumes request the account again.
		if(shouldPerformGetAccount) this.performGetAccount(this);
		else shouldPerformGetAccount = true; 
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mSavingInstance = true;
	}
	
	public void rateAppplicationDialog(){
		AlertDialogs.showDialog(this,this.handler, R.string.rate_dialog_message, R.string.rate_dialog_title, R.drawable.icon,R.string.rate_dialog_rate_now,R.string.rate_dialog_no_thanks,R.string.rate_dialog_later, new RateAppDialogListener(this,this));		
	}
}
