/*
 * Wraps Android SharedPreferences to store app-wide, per-user and session values, plus a one-time
 * migration out of the default preference store. Four named files are opened lazily and cached in
 * static fields. The per-user and temporary per-user files are named after the UserId held in the
 * app file, so that id must be stored before user-scoped reads or writes. Every setter commits
 * synchronously. upgradePreferences copies legacy values once into the newer files and records a
 * flag so it does not run again.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

public final class AppPreferences {

	/**
	 * Handle to "Temp_Plkst_App", which holds the password, session id, names and screen flags;
	 * clearSessionData wipes this whole file.
	 */
	private static SharedPreferences tempAppPrefs;
	/**
	 * Handle to "Plkst_User_" plus the UserId seen when it was opened. It stays null while no
	 * UserId is stored, and only initUserPrefs replaces it. Changing the UserId later does not
	 * rebind it by itself.
	 */
	private static SharedPreferences userPrefs;
	private static SharedPreferences appPrefs;
	/**
	 * Legacy default preference store; in this class it is only read: by upgradePreferences,
	 * getLoginCredentials and getUserId.
	 */
	private static SharedPreferences defaultPrefs;
    /**
     * Handle to "Temp_Plkst_User_" plus the UserId. It is bound by getTempUserPrefs on first use
     * or rebound by setUserEmail, and it is cleared by clearSessionData.
     */
    private static SharedPreferences tempUserPrefs;
	/**
	 * Null default passed to getString, so a missing key yields null.
	 */
	private static final String emptyValue = null;
	
	/**
	 * Notification flags default to true when unset. Their keys come from string resources, and
	 * upgradePreferences reads the legacy store with the same resource keys.
	 */
	public static boolean isNotifyDownloadProgress() {
		return getUserPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_DOWNLOAD_PROGRESS), true);				
	}
	
	public static boolean isNotifyDownloadComplete() {
		return getUserPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_DOWNLOAD_COMPLETE), true);				
	}
	
	public static boolean isNotifyConnection() {
		return getUserPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_CONNECTION), true);				
	}
	
	public static boolean isNotifyUploadProgress() {
		return getUserPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_UPLOAD_PROGRESS), true);				
	}

	public static boolean isNotifyUploadComplete() {
		return getUserPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_UPLOAD_COMPLETE), true);				
	}
	
	public static boolean isNotifyVibrate() {
		return getUserPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_VIBRATE), true);				
	}
	
	/**
	 * The key has no suffix here, while the legacy store kept one per email (see
	 * upgradePreferences).
	 */
	public static boolean isKeepFavorites() {
		return getUserPrefs().getBoolean("keep_favorites", true);				
	}
	
	public static boolean isKeepShared() {
		return getUserPrefs().getBoolean("keep_shared", true);				
	}
		
	public static String getFacebookUsername() {
		return getUserPrefs().getString("facebook_username", null);				
	}
	
	/**
	 * Rebuilds the account from the temporary per-user file and returns null when either of the
	 * two required ids is missing. Other missing fields fall back to -1 or null and are still
	 * copied in.
	 */
	public static GalririxAccount getSubscription() {
		SharedPreferences tempUserPrefs = AppPreferences.getTempUserPrefs();
		
		// subscription info is only available once both ids are stored
		if (!tempUserPrefs.contains("plan_id") || !tempUserPrefs.contains("subscription_id")) {
			return null;
		} else {
			int subscriptionId = tempUserPrefs.getInt("subscription_id", -1);
			int status = tempUserPrefs.getInt("status", -1);
			int planId = tempUserPrefs.getInt("plan_id", -1);
			// Stored in milliseconds by setSubscription through getExpiryMillis, so it is divided
			// by 1000 below.
			long date = tempUserPrefs.getLong("expiration_date", -1);
			String planDesc = tempUserPrefs.getString("plan_description", null);
			String subscriptionName = tempUserPrefs.getString("subscription_name", null);
			String planName = tempUserPrefs.getString("plan_name", null);
			
			GalririxPlan plan = new GalririxPlan();
			plan.label = planDesc;
			plan.type = planId;
			plan.name = planName;
			
			GalririxSubscription subscription = new GalririxSubscription();
			subscription.subscriptionId = subscriptionId;
			subscription.subscriptionName = subscriptionName;
			
			GalririxAccount account = new GalririxAccount();
			account.plan = plan;
			account.subscription = subscription;
			// Example: a stored 5000 gives an expiry of 5; integer division drops any leftover
			// milliseconds.
			account.expiry = date / 1000;
			account.planType = status;
			
			return account;
		}
	}
	
	/**
	 * Returns the pending request saved by setUpdateAccountRequest, or null when there is none or
	 * when it is incomplete.
	 */
	public static UpdateAccountRequest getUpdateAccountRequest() {
		UpdateAccountRequest updateAccountRequest = null;
		
		SharedPreferences userPrefs = AppPreferences.getUserPrefs();
		// The period key alone marks whether a request was saved; the other fields are checked
		// after it.
		if (!userPrefs.contains("update_account_request_period")) {
			return null;
		} else {
			int planId = userPrefs.getInt("update_account_request_plan_id", -1);
			int subscriptionId = userPrefs.getInt("update_account_request_subscription_id", -1);
			int period = userPrefs.getInt("update_account_request_period", -1);
			String subscriptionReference = userPrefs.getString("update_account_request_subscription_reference", null);
			
			// -1 and null are the not-stored defaults. If any of these four is missing, no request
			// is built, even though the period key exists.
			if (planId == -1 || subscriptionId == -1 || period == -1 || subscriptionReference == null) {
				return null;
			}
			
			String purchaseToken = userPrefs.getString("update_account_request_purchase_token", null);
			String itemId = userPrefs.getString("update_account_request_subscription_item_id", null);
			long purchaseTime = userPrefs.getLong("update_account_request_subscription_purchase_time", 0L);
			
			// Only periods 3 and 4 carry the purchase token, item id and purchase time into the
			// request. For any other period those three stored values are read but not passed on.
			if (period == 3 || period == 4) {
				updateAccountRequest = new UpdateAccountRequest(planId, subscriptionId, subscriptionReference, period, purchaseToken, itemId, purchaseTime);
			} else {
				updateAccountRequest = new UpdateAccountRequest(planId, subscriptionId, subscriptionReference, period);
			}
		}
		
		return updateAccountRequest;
	}
	
	/**
	 * Removes the seven keys written by setUpdateAccountRequest in one commit, so
	 * getUpdateAccountRequest returns null afterwards.
	 */
	public static void clearUpdateAccountRequest() {
		SharedPreferences userPrefs = AppPreferences.getUserPrefs();
		Editor editor = userPrefs.edit();
		editor.remove("update_account_request_plan_id");
		editor.remove("update_account_request_subscription_id");
		editor.remove("update_account_request_period");
		editor.remove("update_account_request_subscription_reference");
		editor.remove("update_account_request_purchase_token");
		editor.remove("update_account_request_subscription_item_id");
		editor.remove("update_account_request_subscription_purchase_time");
		editor.commit();
	}
	
	/**
	 * Parses the RFC 3339 string written by setLastLogRequestSent. When nothing is stored, the
	 * Time is returned exactly as constructed, without parsing.
	 */
	public static Time getLastLogRequestSent() {
		Time time = new Time();
		String mills = getUserPrefs().getString("last_log_request_send", null);
		
		if (mills != null) {
			time.parse3339(mills);
		}
		
		return time;
	}
	
	/**
	 * Kept in the temporary per-user file, so clearSessionData resets it to the default 0.
	 */
	public static int getUpgradeType() {
		return getTempUserPrefs().getInt("upgrade_type", 0);				
	}
	
	public static boolean isCheckboxDontShow() {
		return getUserPrefs().getBoolean("checkbox_dont_show", false);				
	}
	
	public static boolean isUpdateAlertWasDisplayed() {
		return getUserPrefs().getBoolean("update_alert_was_displayed", false);
	}
	
	public static boolean isUpdateAlertShouldBeDisplayed() {
		return getUserPrefs().getBoolean("update_alert_should_be_displayed", false);
	}
	
	public static boolean isShowEjectConfirmation() {
		return getUserPrefs().getBoolean("show_eject_confirmation", true);
	}

	/**
	 * Migrates legacy values out of the default store into the app, temporary app, per-user and
	 * temporary per-user files. The Preferences_Were_Upgraded flag in the app file limits this to
	 * one completed run.
	 */
	public static void upgradePreferences() {
		// The flag lives in the app file, which clearSessionData never clears, so a logout does
		// not rerun the migration.
		boolean upgraded = getAppPrefs().getBoolean("Preferences_Were_Upgraded", false);
		if (!upgraded){
			//Runs only once, as it finally sets the Preferences_Were_Upgraded value
			if (getDefaultPrefs().contains("pictures_version") == false) {
				//Nothing stored in the default preferences, nothing to migrate
				markPreferencesUpgraded();
				return;
			}
			
			//Move the user information to the new preference files
			setUserId(getUserId());
			
			// The preceding setUserId call stores the legacy UserId first. getStoredUserId, and so
			// the per-user files opened by setUserEmail and the later setters, depend on it.
			GalririxUser lc = getLoginCredentials();
			if (lc != null) {
				setUserEmail(lc.email);
				String password = lc.password;
				// The legacy password is copied exactly as stored, without going through
				// setUserPassword and its ByteFormatter encoding.
				Editor passwordEditor = getTempAppPrefs().edit();
				passwordEditor.putString("userPassword", password);
				passwordEditor.commit();
				setSessionId(lc.sessionId);
			}
			
			setFirstName(getDefaultPrefs().getString("FirstName", null));
			setLastName(getDefaultPrefs().getString("LastName", null));
			long hbSyncPosition = 0;
			HomeBaseServer hb = DatabaseManager.getCurrentHomebase();
			if (hb == null) {
				// -1 marks "no home base" so the copy below is skipped; setHbSyncPosition would
				// throw without one.
				hbSyncPosition = -1;
			} else {
				// Legacy position key is the legacy UserId joined with the home base uuid. The new
				// store keys it by the uuid alone in the temporary per-user file.
				hbSyncPosition = (getDefaultPrefs().getLong(getUserId() +  hb.getUuid(), 0));
			}
			// Within setHbSyncPosition, the value is written only if it exceeds the position
			// already stored, which defaults to 0. So a migrated 0 writes nothing.
			if (hbSyncPosition != -1 && getStoredUserId() != null) {
				setHbSyncPosition(hbSyncPosition);
			}
			
			// The user-scoped setters below write to per-user files, which exist only when a
			// UserId is stored.
			String uid = getStoredUserId();
			if (uid != null) {
				setDownloadedCount(getDefaultPrefs().getInt("downloaded_count", 0));
				setUploadedCount(getDefaultPrefs().getInt("uploaded_count", 0));
				
				HomeBaseServer currentHomeBase = DatabaseManager.getCurrentHomebase();
 				// With no home base the legacy lookup key becomes just "RecentCount".
 				String uuid = "";
 				if (currentHomeBase != null) {
 					uuid = currentHomeBase.getUuid();
 				}
 				
 				// Legacy key is uuid + "RecentCount", and setRecentCount writes uuid +
 				// "_RecentCount". It writes nothing for 0 or when no home base is current, so the
 				// default 20 still applies then.
 				setRecentCount(getDefaultPrefs().getInt(uuid + "RecentCount", 20));
				setMessagesLastChangeId(getDefaultPrefs().getLong("MessagesLastChangeId", 0));
				setNotifyDownloadProgress(getDefaultPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_DOWNLOAD_PROGRESS), true));
				setNotifyDownloadComplete(getDefaultPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_DOWNLOAD_COMPLETE), true));
				setNotifyUploadProgress(getDefaultPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_UPLOAD_PROGRESS), true));
				setNotifyUploadComplete(getDefaultPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_UPLOAD_COMPLETE), true));
				setNotifyConnection(getDefaultPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_CONNECTION), true));
				setNotifyVibrate(getDefaultPrefs().getBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_VIBRATE), true));
				// True when there are no legacy credentials. Otherwise the legacy key is
				// "keep_favorites" followed by the email, defaulting to true.
				setKeepFavorites(getLoginCredentials() == null || getDefaultPrefs().getBoolean("keep_favorites" + getLoginCredentials().email, true));
				setFacebookUsername(getDefaultPrefs().getString("facebook_username", null));
			}
		
			// -1 means never stored. The default is worked out the same way as in
			// getDiskUsageMinAvailable, but here it is then persisted.
			int minAvailable = getDefaultPrefs().getInt("disk_usage_min_available", -1);
			int defaultValue = 10;
			if (minAvailable == -1) {
				if (ByteFormatter.isExternalStorageMounted(true)) {
					// Lower the default minimal available value for constrained devices
					final long targetMinLeftOver = 26214400000L;
					// Integer division. Example: if getTotalSize returns 5242880000, the quotient
					// is 5, which is below 10, so the default becomes 5 instead of 10.
					long calculatedMinLeftOver = targetMinLeftOver / RequestUtil.getTotalSize();
					if (calculatedMinLeftOver < 10) {
						defaultValue = (int) calculatedMinLeftOver;
					}
				}
				minAvailable = defaultValue;
			}
			setDiskUsageMinAvailable(minAvailable);

			// pictures_version is also the marker checked above to decide whether any migration is
			// needed.
			setPicturesVersion(getDefaultPrefs().getInt("pictures_version", 0));
			// Requires both ids, like getSubscription, but reads the legacy store. If either is
			// missing the account stays null and setSubscription writes nothing.
			if(uid != null){
				GalririxAccount subscription = null;
				if (!getDefaultPrefs().contains("plan_id") || !getDefaultPrefs().contains("subscription_id")) {
					subscription = null;
				} else {
					int subscriptionId = getDefaultPrefs().getInt("subscription_id", -1);
					String planDesc = getDefaultPrefs().getString("plan_description", null);
					int status = getDefaultPrefs().getInt("status", -1);
					String subscriptionName = getDefaultPrefs().getString("subscription_name", null);
					long expirationDate = getDefaultPrefs().getLong("expiration_date", -1);
					String planName = getDefaultPrefs().getString("plan_name", null);
					int planId = getDefaultPrefs().getInt("plan_id", -1);

					GalririxPlan plan = new GalririxPlan();
					plan.label = planDesc;
					plan.type = planId;
					plan.name = planName;

					GalririxSubscription sub = new GalririxSubscription();
					sub.subscriptionId = subscriptionId;
					sub.subscriptionName = subscriptionName;

					subscription = new GalririxAccount();
					subscription.plan = plan;
					subscription.subscription = sub;
					subscription.expiry = expirationDate / 1000;
					subscription.planType = status;
				}
				setSubscription(subscription);
			}
			
			setIsHomeBaseSelected(getDefaultPrefs().getBoolean("IsHomeBaseSelected", false));
			setIsInHbSelectionScreen(getDefaultPrefs().getBoolean("IsInHBSelectionScreen", true));
			setShouldOpenQueue(getDefaultPrefs().getBoolean("should_open_queue", false));			
			setAppUsageCounter(getDefaultPrefs().getInt("app_usage_counter", 0));
			setRatingAlertActive(getDefaultPrefs().getBoolean("rating_alert_active", true));
			// Only a true legacy flag is carried over; false leaves the new flag absent, which
			// reads as false.
			if (getDefaultPrefs().getBoolean("first_message_showed", false)) {
				markFirstMessageShowed();
			}
			// Marked last. If an exception interrupts the copy, the flag stays unset and the whole
			// migration runs again on the next call.
			markPreferencesUpgraded();
		}
			
	}
	
	/**
	 * Defaults to true when unset.
	 */
	public static boolean isFilterRecentResources() {
		return getUserPrefs().getBoolean("filter_recent_resources", true);
	}
	
	/**
	 * -1 means no version has been stored with setGooglePlayApiVersion.
	 */
	public static int getGooglePlayApiVersion() {
		return getAppPrefs().getInt("google_play_api_version", -1);
	}
	
	/**
	 * Mode 0 is Context.MODE_PRIVATE; the file is opened once and the handle reused.
	 */
	private static SharedPreferences getAppPrefs() {
		if (null == appPrefs) {
			appPrefs = GalririxApplication.getInstance().getApplicationContext().getSharedPreferences("Plkst_App", 0);
		}
		return appPrefs;
	}

	private static SharedPreferences getTempAppPrefs() {
		if (null == tempAppPrefs) {
			tempAppPrefs = GalririxApplication.getInstance().getApplicationContext().getSharedPreferences("Temp_Plkst_App", 0);
		}
		return tempAppPrefs;
	}
	
	/**
	 * Returns null while no UserId is stored, since initUserPrefs then leaves the field unset.
	 */
	private static SharedPreferences getUserPrefs() {
		if (null == userPrefs) {
			initUserPrefs();
		}
		
		return userPrefs;
	}
	
	/**
	 * Opens the per-user file for the UserId currently stored. With no UserId it leaves the
	 * existing handle as it is rather than setting it to null.
	 */
	private static void initUserPrefs() {
		String uid = getStoredUserId();
		if (uid != null) {
			String userPrefsName = "Plkst_User_" + uid;
			userPrefs = GalririxApplication.getInstance().getApplicationContext().getSharedPreferences(userPrefsName, 0);
		}
	}
	
	/**
	 * Returns null with no stored UserId. Once bound, the cached handle is returned even if the
	 * UserId changes later, until setUserEmail rebinds it.
	 */
	private static SharedPreferences getTempUserPrefs() {
		if (null == tempUserPrefs) {
			String uid = getStoredUserId();
			if (uid == null) {
				return null;
			} else {
				String userPrefsName = "Temp_Plkst_User_" + uid;
				tempUserPrefs = GalririxApplication.getInstance().getApplicationContext().getSharedPreferences(userPrefsName, 0);
			}
		}

		return tempUserPrefs;
	}
	
	/**
	 * Clears the whole temporary app file (password, session id, names, screen flags) and the
	 * current user's temporary file. The app file and the per-user file are kept.
	 */
	public static void clearSessionData() {
		final String uid = getStoredUserId();
		final Editor mainUserLoginEditor = AppPreferences.getTempAppPrefs().edit();
		mainUserLoginEditor.clear();
		mainUserLoginEditor.commit();
		if(uid != null) {
			// Despite its name, this local is the temporary per-user file, not the default store.
			SharedPreferences defaultPrefs = AppPreferences.getTempUserPrefs();
			if(defaultPrefs != null) {
				Editor edit = defaultPrefs.edit();
				edit.clear();
				edit.commit();
			}
		}
	}
	
	/**
	 * Written to the app file, so it applies to all users and survives clearSessionData.
	 */
	public static void setDiskUsageMinAvailable(int diskUsageMinAvailable) {
		Editor editor = getAppPrefs().edit();
		editor.putInt("disk_usage_min_available", diskUsageMinAvailable);
		editor.commit();
	}

	/**
	 * The stored position only moves forward: a value not greater than the stored one is dropped.
	 * Example: with 120 stored, 100 is ignored and 150 is written. The first store over the
	 * default of 0 also calls notifyPlaybackChanged. Throws NoHomeBaseSelectedException when no home base is
	 * current.
	 */
	public static void setHbSyncPosition(long position) {
		HomeBaseServer hb = DatabaseManager.getCurrentHomebase();
		if (hb ==null) {
			throw new NoHomeBaseSelectedException("Selected hb not found");
		}
		// getHbSyncPosition repeats the home base check and returns 0 when nothing is stored for
		// this uuid.
		long oldHbPostion = getHbSyncPosition();
			
		if(oldHbPostion < position){
			SharedPreferences tempUserPrefs = getTempUserPrefs();
			Editor editor = tempUserPrefs.edit();			
			// Keyed by the bare uuid in the temporary per-user file, which holds one position per
			// home base for this user; clearHbSyncPosition removes the same key.
			editor.putLong(hb.getUuid(), position);
			editor.commit();
			
			if (oldHbPostion == 0) {
				GalririxApplication.getInstance().notifyPlaybackChanged();
			}
		}
	}
	
	/**
	 * Reads credentials from the legacy default store. It returns null unless both email and
	 * password are present; the user id and session id may be null.
	 */
	private static GalririxUser getLoginCredentials() {
		GalririxUser lc = null;
		if (getDefaultPrefs().contains("UserEmail") && getDefaultPrefs().contains("userPassword") ) {
			String mail = getDefaultPrefs().getString("UserEmail", emptyValue);
			String pass = getDefaultPrefs().getString("userPassword", emptyValue);
			String id = getDefaultPrefs().getString("UserId", emptyValue);
			String sessionId = getDefaultPrefs().getString("SessionId", emptyValue);
			lc = new GalririxUser(mail, pass);
			lc.userId = id;
			lc.sessionId = sessionId;
		}
		return lc;
		
	}
	
	public static void setLastLogRequestSent(Time time) {
		final Editor editor = getUserPrefs().edit();
		// format3339(false) writes a full date-time string rather than an all-day date, and
		// getLastLogRequestSent parses it back.
		editor.putString("last_log_request_send", time.format3339(false));
		editor.commit();
	}

	/**
	 * Saves each field under its own key in the per-user file; null is ignored and leaves any
	 * earlier request in place.
	 */
	public static void setUpdateAccountRequest(UpdateAccountRequest updateAccountRequest) {
		if(updateAccountRequest == null) {
			return;
		}
		
		final Editor editor = getUserPrefs().edit();
		editor.putInt("update_account_request_plan_id", updateAccountRequest.getPlanId());
		// The subscription id key stores getSubscriptionMethod, and getUpdateAccountRequest reads
		// it back as the subscription id.
		editor.putInt("update_account_request_subscription_id", updateAccountRequest.getSubscriptionMethod());
		editor.putInt("update_account_request_period", updateAccountRequest.getPeriod());
		editor.putString("update_account_request_subscription_reference", updateAccountRequest.getSubscriptionReference());
		editor.putString("update_account_request_purchase_token", updateAccountRequest.getPurchaseToken());
		editor.putString("update_account_request_subscription_item_id", updateAccountRequest.getItemId());
		editor.putLong("update_account_request_subscription_purchase_time", updateAccountRequest.getPurchaseTime());
		editor.commit();
	}
	
	/**
	 * Null is ignored. Session info in GalririxApplication is updated only after the commit.
	 */
	public static void setSubscription(GalririxAccount galririxAccount) {
		if(galririxAccount == null) {
			return;
		}
		
		// Needs a stored UserId, since getTempUserPrefs returns null without one.
		final Editor editor = getTempUserPrefs().edit();
		editor.putInt("subscription_id", galririxAccount.subscription.subscriptionId);
		editor.putString("plan_description", galririxAccount.plan.label);
		editor.putInt("status", galririxAccount.planType);
		editor.putString("subscription_name", galririxAccount.subscription.subscriptionName);
		// Stored in milliseconds. getSubscription divides by 1000, so a round trip of
		// getExpiryMillis 5000 gives an expiry of 5.
		editor.putLong("expiration_date", galririxAccount.getExpiryMillis());
		editor.putString("plan_name", galririxAccount.plan.name);
		editor.putInt("plan_id", galririxAccount.plan.type);
		editor.commit();
		
		GalririxApplication.setSessionInfo(galririxAccount);
	}

	/**
	 * Writes the email to the app file, rebinds both per-user handles to the currently stored
	 * UserId, then copies the email into the per-user file. Call setUserId first so the copy lands
	 * in the right user's file.
	 */
	public static void setUserEmail(String email) {
		Editor editor = getAppPrefs().edit();
		editor.putString("UserEmail", email);
		editor.commit();

		// Refreshes userPrefs only when a UserId exists; otherwise the earlier handle, or null, is
		// kept for the write below.
		initUserPrefs();
		
		String uid = getStoredUserId();
		if (uid != null) {
			// Rebinds even when tempUserPrefs is already set, which is what moves it to a newly
			// stored UserId.
			String userPrefsName = "Temp_Plkst_User_" + uid;
			tempUserPrefs = GalririxApplication.getInstance().getApplicationContext().getSharedPreferences(userPrefsName, 0);
		}
				
		editor = getUserPrefs().edit();
		editor.putString("UserEmail", email);
		editor.commit();		
	}
	
	public static void setIsHomeBaseSelected(boolean isHomeBaseSelected) {
		final Editor editor = getTempAppPrefs().edit();
		editor.putBoolean("IsHomeBaseSelected", isHomeBaseSelected);
		editor.commit();
	}	
	
	/**
	 * The application's default preference store, read here only for legacy values.
	 */
	private static SharedPreferences getDefaultPrefs() {
		if(defaultPrefs == null) {
			defaultPrefs = PreferenceManager.getDefaultSharedPreferences(GalririxApplication.getInstance());
		}
		return defaultPrefs;
	}
	
	/**
	 * Read at the start of upgradePreferences to skip any later runs.
	 */
	private static void markPreferencesUpgraded(){
		Editor editor = getAppPrefs().edit();
		editor.putBoolean("Preferences_Were_Upgraded", true);
		editor.commit();
	}

	/**
	 * Legacy UserId from the default store; getStoredUserId reads the current one from the app
	 * file.
	 */
	private static String getUserId() {
		String id = getDefaultPrefs().getString("UserId", null);
		return id;
	}
	
	/**
	 * Reads the app file only, not the per-user copy written by setUserEmail.
	 */
	public static String getUserEmail() {
		String id = getAppPrefs().getString("UserEmail", null);
		return id;
	}
	
	public static void setPicturesVersion(int version) {
		Editor editor = getAppPrefs().edit();
		editor.putInt("pictures_version", version);
		editor.commit();
	}
	
	public static void setMessagesLastChangeId(long id) {
		Editor editor = getTempUserPrefs().edit();
		editor.putLong("MessagesLastChangeId", id);
		editor.commit();
	}
	
	/**
	 * Stores the ByteFormatter encoding of the password's bytes in the platform default charset.
	 * getAccountCredentials returns this stored form as it is.
	 */
	public static void setUserPassword(String password) {
		Editor editor = getTempAppPrefs().edit();
		editor.putString("userPassword", ByteFormatter.encode(password.getBytes()));
		editor.commit();
	}
	
	public static void setIsInHbSelectionScreen(boolean isInHbSelectionScreen) {
		final Editor editor = getTempAppPrefs().edit();
		editor.putBoolean("IsInHBSelectionScreen", isInHbSelectionScreen);
		editor.commit();
	}

	/**
	 * Prefers the current layout: email and user id from the app file, password and session id
	 * from the temporary app file. It falls back to the legacy store only when the email or
	 * password is missing.
	 */
	public static GalririxUser getAccountCredentials() {
		GalririxUser lc = null;
		boolean existInUserPrefs = false;
		SharedPreferences userPrefs = getAppPrefs();
		SharedPreferences tmpUserPrefs = getTempAppPrefs();
		// Both keys are required. After clearSessionData removes the password, this falls back to
		// getLoginCredentials.
		if (userPrefs.contains("UserEmail") && tmpUserPrefs.contains("userPassword")) {
			existInUserPrefs = true;
		}
		
		if(existInUserPrefs) {
			String mail = userPrefs.getString("UserEmail", emptyValue);
			String pass = tmpUserPrefs.getString("userPassword", emptyValue);
			String id = userPrefs.getString("UserId", emptyValue);
			String sessionId = tmpUserPrefs.getString("SessionId", emptyValue);
			lc = new GalririxUser(mail, pass);
			lc.userId = id;
			lc.sessionId = sessionId;
		} else {
			lc = getLoginCredentials();
		}
		return lc;
	}

	public static void setAppUsageCounter(int counter) {
		Editor editor = getAppPrefs().edit();
		editor.putInt("app_usage_counter", counter);
		editor.commit();
	}

	/**
	 * Does not rebind the cached per-user handles. setUserEmail or a first access does that.
	 */
	public static void setUserId(String userId) {
		Editor editor = getAppPrefs().edit();
		editor.putString("UserId", userId);
		editor.commit();
	}

	public static void setShouldOpenQueue(boolean should) {
		Editor editor = getTempAppPrefs().edit();
		editor.putBoolean("should_open_queue", should);
		editor.commit();
	}
	
	/**
	 * Null when no UserId is stored; every user-scoped file name is derived from this value.
	 */
	public static String getStoredUserId() {
		String uid = getAppPrefs().getString("UserId", null);
		return uid;
	}

	public static void setDownloadedCount(int downloadedCount) {
		Editor editor = getTempUserPrefs().edit();
		editor.putInt("downloaded_count", downloadedCount);
		editor.commit();
	}

	public static void setFirstName(String firstName) {
		final Editor editor = getTempAppPrefs().edit();
		editor.putString("FirstName", firstName);
		editor.commit();
	}

	public static void setRatingAlertActive(boolean active) {
		final Editor editor = getAppPrefs().edit();
		editor.putBoolean("rating_alert_active", active);
		editor.commit();
	}

	public static String getFirstName() {
		return getTempAppPrefs().getString("FirstName", null);
	}

	public static void setUploadedCount(int uploadedCount) {
		Editor editor = getTempUserPrefs().edit();
		editor.putInt("uploaded_count", uploadedCount);
		editor.commit();
	}

	public static void setLastName(String lastName) {
		final Editor editor = getTempAppPrefs().edit();
		editor.putString("LastName", lastName);
		editor.commit();
	}	

	public static void setNotifyDownloadProgress(boolean notifyDownloadProgress) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_DOWNLOAD_PROGRESS), notifyDownloadProgress);
		editor.commit();
	}

	public static String getLastName() {
		return getTempAppPrefs().getString("LastName", null);
	}

	/**
	 * Ignores 0 and does nothing without a current home base. The key is the home base uuid joined
	 * with "_RecentCount".
	 */
	public static void setRecentCount(int recentCount) {
		Editor editor = getTempUserPrefs().edit();
		HomeBaseServer selectedHb = DatabaseManager.getCurrentHomebase();
		if(recentCount != 0 && selectedHb != null) {
		    editor.putInt(selectedHb.getUuid() + "_RecentCount", recentCount);
			editor.commit();
		}
	}

	public static void setSessionId(String sessionId) {
		final Editor editor = getTempAppPrefs().edit();
		editor.putString("SessionId", sessionId);
		editor.commit();
	}

	public static void setNotifyDownloadComplete(boolean notifyDownloadComplete) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_DOWNLOAD_COMPLETE), notifyDownloadComplete);
		editor.commit();			
	}

	public static String getSessionId() {
		return getTempAppPrefs().getString("SessionId", null);
	}

	public static void setUpgradeType(int upgradeType) {
		Editor editor = getTempUserPrefs().edit();
		editor.putInt("upgrade_type", upgradeType);
		editor.commit();
	}

	public static void setFacebookUsername(String facebookUsername) {
		final Editor editor = getUserPrefs().edit();
		editor.putString("facebook_username", facebookUsername);
		editor.commit();
	}

	public static void setNotifyConnection(boolean notifyConnection) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_CONNECTION), notifyConnection);
		editor.commit();
	}

	/**
	 * Removes only the session id; the rest of the temporary app file is kept.
	 */
	public static void clearSessionId() {
		final Editor editor = getTempAppPrefs().edit();
		editor.remove("SessionId");
		editor.commit();		
	}

	public static void setNotifyUploadProgress(boolean notifyUploadProgress) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_UPLOAD_PROGRESS), notifyUploadProgress);
		editor.commit();
	}

	public static void setGooglePlayApiVersion(int googlePlayApiVersion) {
		final Editor editor = getAppPrefs().edit();
		editor.putInt("google_play_api_version", googlePlayApiVersion);
		editor.commit();
	}	
	
	/**
	 * Works out the same default as upgradePreferences when nothing is stored, but does not
	 * persist it, so it is worked out again on each call.
	 */
	public static int getDiskUsageMinAvailable() {
		int minAvailable = getAppPrefs().getInt("disk_usage_min_available", -1);
		if (minAvailable == -1) {
			minAvailable = 10;
			if (ByteFormatter.isExternalStorageMounted(true)) {
				// Lower the default minimal available value for constrained devices
				final long targetMinLeftOver = 26214400000L;
				long calculatedMinLeftOver = targetMinLeftOver / RequestUtil.getTotalSize();
				if (calculatedMinLeftOver < 10) {
					minAvailable = (int) calculatedMinLeftOver;
				}
			}
		}
		return minAvailable;
	}

	public static void setNotifyUploadComplete(boolean notifyUploadComplete) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_UPLOAD_COMPLETE), notifyUploadComplete);
		editor.commit();
	}

	public static int getPicturesVersion() {
		return getAppPrefs().getInt("pictures_version", 0);
	}

	public static void setNotifyVibrate(boolean notifyVibrate) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean(GalririxApplication.getInstance().getString(R.string.KEY_NOTIFY_VIBRATE), notifyVibrate);
		editor.commit();			
	}

	public static void setKeepFavorites(boolean keepFavorites) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean("keep_favorites", keepFavorites);
		editor.commit();			
	}

	public static boolean isHomeBaseSelected() {
		return getTempAppPrefs().getBoolean("IsHomeBaseSelected", false);
	}

	public static void setKeepShared(boolean keepShared) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean("keep_shared", keepShared);
		editor.commit();			
	}

	public static boolean isInHbSelectionScreen() {
		return getTempAppPrefs().getBoolean("IsInHBSelectionScreen", true);
	}

	public static void setCheckboxDontShow(boolean checkboxDontShow) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean("checkbox_dont_show", checkboxDontShow);
		editor.commit();	
	}

	public static boolean shouldOpenQueue() {
		return getTempAppPrefs().getBoolean("should_open_queue", false);
	}

	public static int getAppUsageCounter() {
		return getAppPrefs().getInt("app_usage_counter", 0);
	}
	
	public static void setUpdateAlertWasDisplayed(boolean updateAlertWasDisplayed) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean("update_alert_was_displayed", updateAlertWasDisplayed);
		editor.commit();
	}
	
	public static void setUpdateAlertShouldBeDisplayed(boolean updateAlertShouldBeDisplayed) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean("update_alert_should_be_displayed", updateAlertShouldBeDisplayed);
		editor.commit();
	}
	
	public static boolean isRatingAlertActive() {
		return getAppPrefs().getBoolean("rating_alert_active", true);
	}
	
	public static void markFirstMessageShowed(){
		final Editor editor = getAppPrefs().edit();
		editor.putBoolean("first_message_showed", true);
		editor.commit();
	}
	
	public static void setShowEjectConfirmation(boolean showEjectConfirmation) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean("show_eject_confirmation", showEjectConfirmation);
		editor.commit();
	}

	public static void setFilterRecentResources(boolean filter) {
		final Editor editor = getUserPrefs().edit();
		editor.putBoolean("filter_recent_resources", filter);
		editor.commit();
	
	}

	public static boolean isFirstMessageShowed() {
		return getAppPrefs().getBoolean("first_message_showed", false);
	}

	public static void markCurrentHomebaseReported() {
		final Editor editor = getAppPrefs().edit();
		editor.putBoolean("current_homebase_reported", true);
		editor.commit();		
	}

	public static boolean isCurrentHomebaseReported() {
		return getAppPrefs().getBoolean("current_homebase_reported", false);
	}

	/**
	 * Removes the position key for the current home base. With none current it does nothing, while
	 * getHbSyncPosition throws in that case.
	 */
	public static void clearHbSyncPosition() {
		HomeBaseServer selectedHb = DatabaseManager.getCurrentHomebase();
		if (selectedHb != null) {
			Editor editor = getTempUserPrefs().edit();
			editor.remove(selectedHb.getUuid());
			editor.commit();
		}
	}

	/**
	 * Throws NoHomeBaseSelectedException without a current home base. Otherwise it returns the
	 * stored position, or 0 when none is stored.
	 */
	public static long getHbSyncPosition() {
		HomeBaseServer hb = DatabaseManager.getCurrentHomebase();
		if (hb == null) {
			throw new NoHomeBaseSelectedException("Selected hb not found");
		}
		return getTempUserPrefs().getLong(hb.getUuid(), 0);
	}

	public static int getDownloadedCount() {
		return getTempUserPrefs().getInt("downloaded_count", 0);
	}

	public static int getUploadedCount() {
		return getTempUserPrefs().getInt("uploaded_count", 0);
	}

	/**
	 * Two separate commits, one per counter, in the temporary per-user file.
	 */
	public static void resetTransferCounts() {
		setDownloadedCount(0);
		setUploadedCount(0);
	}

	/**
	 * With no home base the key is just "_RecentCount", which setRecentCount never writes, so 20
	 * is returned.
	 */
	public static int getRecentCount() {
		HomeBaseServer selectedHb = DatabaseManager.getCurrentHomebase();
        String hbUUID = "";
        if (selectedHb != null) {
        	hbUUID = selectedHb.getUuid();
        }
        
		return getTempUserPrefs().getInt(hbUUID + "_RecentCount", 20);
	}

	/**
	 * Defaults to 0 and lives in the temporary per-user file, so clearSessionData resets it.
	 */
	public static long getMessagesLastChangeId() {
		return getTempUserPrefs().getLong("MessagesLastChangeId", 0);
	}
}
