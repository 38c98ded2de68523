/*
 * Acts as the process-wide Android Application object: it keeps shared playback and session state
 * in static fields, posts status-bar notifications for transfers and connectivity, and fans out
 * numbered events to registered Handlers. Callers register a Handler for a message code with
 * registerHandler, and the notify methods then reach those Handlers through dispatchMessage.
 * onCreate must run before any static helper that goes through instance. It also links this object
 * to the transfer manager and to its own Handler, whose handleMessage updates the connectivity
 * notification, starts discovery or sends requests. Replies come back through onResponseReceived,
 * error and timeout.
 */
package com.galririx.state;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galririx.R;
import com.galririx.services.GalririxPlayerService;
import com.galririx.ui.activities.MainActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.Analytics;
import unnamed.Response;
import unnamed.ResponseListener;
import unnamed.ConnectionType;
import unnamed.ResponseType;
import unnamed.UpdateAccountRequest;
import unnamed.ClientHolder;
import unnamed.CreateClientRequest;
import unnamed.ConnectionDiscoveryTask;
import unnamed.LogoutRequest;
import unnamed.ByteFormatter;
import unnamed.ImageCache;
import unnamed.GatedResponseHandler;
import unnamed.Logger2;
import unnamed.HomeBaseServer;
import unnamed.DeviceType;
import unnamed.GalririxAccount;
import unnamed.GalririxUser;
import unnamed.TransferItem;
import unnamed.ConnectionState;
import unnamed.ConnectivityMonitor;
import unnamed.NotificationHolder;
import unnamed.DelayedInitTask;
import unnamed.TransferNotificationListener;
import unnamed.TransferCheckTask;
import unnamed.LogoutTask;
import unnamed.AppRefreshTask;
import unnamed.TransferListener;
import unnamed.TransferManager;
import unnamed.AppPreferences;
import unnamed.DatabaseManager;
import unnamed.AccountLogoutListener;
import unnamed.TaskProgressDialog;
import unnamed.RequestUtil;

public class GalririxApplication extends Application
        implements Handler.Callback, ResponseListener, TransferListener, Thread.UncaughtExceptionHandler
{
    /**
     * Delay in milliseconds before the DelayedInitTask posted by scheduleRefresh runs, which is
     * one second.
     */
    private static final int REQUEST_REFRESH_INTERVAL = 1000;
    /**
     * Delay in milliseconds before an AppRefreshTask runs after an update-account request fails or
     * times out, which is 30 seconds.
     */
    private static final int RETRY_INTERVAL = 30000;
    private static boolean ready = false;
    /**
     * Set as the first step of onCreate. Static helpers such as isNetworkConnected and
     * getMarketUri dereference it, so they fail if called before then.
     */
    private static GalririxApplication instance;
    /**
     * Created lazily by getProgressListener and then shared, so later calls return the same
     * object.
     */
    private static TransferListener progressListener;
    public static int thumbPicWidth;
    public static int thumbPicHeight;
    public static int thumbVideoWidth;
    public static int thumbVideoHeight;
    public static int unknownFileIconWidth;
    public static int unknownFileIconHeight;
    /**
     * The four resource and target ids use -1 to mean that nothing is set. Callers store values
     * here through the static setters, and this class never reads them itself.
     */
    private static long autoPlayResourceId = -1;
    private static long streamingResourceId = -1;
    private static long playingResourceId = -1;
    private static long streamingTarget = -1;
    /**
     * Loaded lazily from preferences by getSessionInfo. Passing null to setSessionInfo makes the
     * next get read preferences again.
     */
    private static GalririxAccount sessionInfo = null;
    public static boolean pendingUpgrade = false;
    public static boolean pendingHomebaseReset = false;

    /**
     * Maps Long keys to NotificationHolder entries. Each key k is posted under notification id k +
     * 5, so key 0 becomes id 5, above the fixed ids 1, 2 and 3 used for download, upload and
     * connectivity.
     */
    private Map notifications = new HashMap();
    private NotificationManager notificationManager;
    private Notification uploadNotification;
    private Notification downloadNotification;
    private Notification connectionNotification;
    private List logoutListeners;
    /**
     * Maps each message code to a list of WeakReferences to Handlers. All access is synchronized
     * on this map, so registration and dispatch can come from different threads.
     */
    private Map handlers = new HashMap();
    private Logger2 logger = Logger2.getInstance("Misc." + getClass().getSimpleName());
    /**
     * Created while the Application is constructed, which happens on the main thread, so its
     * messages and posted tasks run on the main looper and go to handleMessage.
     */
    private Handler handler = new Handler(this);
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    public static boolean isNetworkConnected() {
        ConnectivityMonitor.getInstance();
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) instance
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The connection counts only when an active network exists and reports itself connected.
        // With no active network the result is false.
        ConnectionState state = (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                ? ConnectionState.CONNECTED : ConnectionState.NOT_CONNECTED;
        return state == ConnectionState.CONNECTED;
    }

    public static boolean isSignedIn() {
        // Signed in means only that a session id is stored and not empty. The server is not asked.
        return !TextUtils.isEmpty(AppPreferences.getSessionId());
    }

    public static GalririxApplication getInstance() {
        return instance;
    }

    public static long getAutoPlayResourceId() {
        return autoPlayResourceId;
    }

    public static void setAutoPlayResourceId(long autoPlayResourceId) {
        GalririxApplication.autoPlayResourceId = autoPlayResourceId;
    }

    public static long getStreamingTarget() {
        return streamingTarget;
    }

    public static void setStreamingTarget(long streamingTarget) {
        GalririxApplication.streamingTarget = streamingTarget;
    }

    public static long getStreamingResourceId() {
        return streamingResourceId;
    }

    public static void setStreamingResourceId(long streamingResourceId) {
        GalririxApplication.streamingResourceId = streamingResourceId;
    }

    public static long getPlayingResourceId() {
        return playingResourceId;
    }

    public static void setPlayingResourceId(long playingResourceId) {
        GalririxApplication.playingResourceId = playingResourceId;
    }

    /**
     * Clears the homebases, the transfers, the transfer listeners and then the stored session
     * data. Listeners that this Application added in onCreate are not added back by this method.
     */
    public static void resetState() {
        DatabaseManager.resetAllHomebases();
        TransferManager.getInstance().clearTransfers();
        TransferManager.getInstance().resetListeners();
        AppPreferences.clearSessionData();
    }

    /*
     * Return true if the current homebase is ready to accept commands
     */
    public static boolean isHomebaseReachable() {
        // Any exception while reading the current homebase or its connection type is treated as
        // unreachable rather than passed on.
        try {
            HomeBaseServer hb = DatabaseManager.getCurrentHomebase();

            if ((hb != null) && hb.getConnType().isConnected()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static void doNothing() {
    }

    public static boolean isSharing() {
        // Reports the same flag that setReady sets.
        return ready;
    }

    public static void setReady(boolean ready) {
        GalririxApplication.ready = ready;
    }

    /**
     * Return the Uri of the market application (Google Play or Amazon) by checking the market version number in
     * the integer resources
     */
    public static Uri getMarketUri() {
        GalririxApplication app = GalririxApplication.getInstance();
        final int marketVersion = app.getResources().getInteger(R.integer.market_version);
        // A market_version of 2 selects the web store URL. Any other value yields a market scheme
        // URI; both are built from the package name.
        if (marketVersion == 2) {
            return Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="
                    + app.getApplicationInfo().packageName);
        } else {
            return Uri.parse("market://details?id=" + app.getApplicationInfo().packageName);
        }
    }

    public static boolean isSupported() {
        return true;
    }

    private void scheduleRetry() {
        // Used only after an update-account request errors or times out. Each failure posts one
        // more task, so repeated failures keep retrying every 30 seconds.
        handler.postDelayed(new AppRefreshTask(this), RETRY_INTERVAL);
    }

    public static GalririxAccount getSessionInfo() {
        if (sessionInfo == null) {
            sessionInfo = AppPreferences.getSubscription();
        }
        return sessionInfo;
    }

    public static void setSessionInfo(GalririxAccount sessionInfo) {
        GalririxApplication.sessionInfo = sessionInfo;
    }

    public static Map getNotifications(GalririxApplication galririxApplication) {
        return galririxApplication.notifications;
    }

    // Always dispatches message 25, whatever value is passed
    public static void dispatchTransferMessage(GalririxApplication galririxApplication, int what) {
        galririxApplication.dispatchMessage(25, null);
    }

    public static NotificationManager getNotificationManager(GalririxApplication galririxApplication) {
        return galririxApplication.notificationManager;
    }

    public static Handler getHandler(GalririxApplication galririxApplication) {
        return galririxApplication.handler;
    }

    public static Logger2 getLogger(GalririxApplication galririxApplication) {
        return galririxApplication.logger;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final void showTransferNotification(TransferItem item) {
        // Don't do anything when we are signed out
        if (!GalririxApplication.isSignedIn()) {
            clearAllNotifications();
            return;
        }

        int id;
        String message;
        String title;
        Notification notification;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The queue URI carries the item key, so tapping the notification opens the view for that
        // item. CLEAR_TOP reuses an existing matching activity.
        intent.setData(Uri.parse("galririx://queue/" + item.getKey()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (item.isDownloading()) {
            // Download completions are skipped when the user turned off download-complete
            // notifications. In that case the stored count is not raised either.
            if (item.isTransferred() && !AppPreferences.isNotifyDownloadComplete()) {
                return;
            }
            // Built once and then reused, so each later completion updates the same notification
            // under id 1 instead of adding a new one.
            if (downloadNotification == null) {
                downloadNotification = new Notification(R.drawable.icon_download_completed,
                        getString(R.string.download_completed), System.currentTimeMillis());
                downloadNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            notification = downloadNotification;
            int count = AppPreferences.getDownloadedCount();
            // The first completion names the file. Later ones show a running total, so a stored
            // count of 2 gives a message for 3 files and stores 3. The count goes back to 0 only
            // through clearDownloadNotification or clearCountNotifications.
            if (count == 0) {
                message = String.format(getString(R.string.download_finished), item.getDisplayName());
            } else {
                message = String.format(getString(R.string.download_finished_combined), count + 1);
            }
            AppPreferences.setDownloadedCount(count + 1);
            title = getString(R.string.download_completed);
            id = 1;
        } else {
            // Works the same way as the download branch, but uses the upload preference, the
            // upload count and notification id 2.
            if (item.isTransferred() && !AppPreferences.isNotifyUploadComplete()) {
                return;
            }
            if (uploadNotification == null) {
                uploadNotification = new Notification(R.drawable.icon_upload_completed,
                        getString(R.string.upload_completed), System.currentTimeMillis());
                uploadNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            notification = uploadNotification;
            int count = AppPreferences.getUploadedCount();
            if (count == 0) {
                message = String.format(getString(R.string.upload_finished), item.getDisplayName());
            } else {
                message = String.format(getString(R.string.upload_finished_combined), count + 1);
            }
            AppPreferences.setUploadedCount(count + 1);
            title = getString(R.string.upload_completed);
            id = 2;
        }
        // Request code and flags are both 0 for every transfer notification, so the system may
        // reuse a matching PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setLatestEventInfo(this, title, message, contentIntent);
        notificationManager.notify(id, notification);
    }

    private void dispatchMessage(int what, Bundle payload) {
        synchronized (handlers) {
            // A code with no registered Handlers dispatches nothing.
            List theHandlers = (List) handlers.get(what);
            if (theHandlers != null) {
                for (Iterator iterator = theHandlers.iterator(); iterator.hasNext();) {
                    WeakReference reference = (WeakReference) iterator.next();

                    // Handlers already collected are skipped but their references stay in the
                    // list. Only removeHandler or unregisterHandler remove entries.
                    if (reference.get() != null) {
                        Message msg = ((Handler) reference.get()).obtainMessage(what);
                        // Every Handler gets its own Message, but all of them carry the same
                        // Bundle object, so receivers should not change it.
                        msg.setData(payload);
                        msg.sendToTarget();
                    }
                }
            }
        }
    }

    public final void updateConnectivityNotification(boolean isManual) {
        int resourceId = R.drawable.icon_conn_offline;

        // Don't do anything when we are signed out
        if (!GalririxApplication.isSignedIn()) {
            clearAllNotifications();
            return;
        }

        // A manual call posts the notification even if the user turned connection notifications
        // off.
        if (!AppPreferences.isNotifyConnection() && !isManual) { return; }

        Intent intent = new Intent(this, MainActivity.class);

        // Without a current homebase no connectivity notification is posted or updated, and the
        // previous one stays.
        HomeBaseServer hb = DatabaseManager.getCurrentHomebase();
        String message = null;
        if (hb != null) {
            // With no network the offline icon set above is kept and the message names no
            // homebase.
            if (!isNetworkConnected()) {
                message = getString(R.string.no_internet_connection);
            } else {
                String connType;
                switch (hb.getConnType()) {
                    case Local:
                        connType = getString(R.string.local_connection);
                        resourceId = R.drawable.icon_conn_local;
                        break;
                    case External:
                        connType = getString(R.string.direct_connection);
                        resourceId = R.drawable.icon_conn_roaming_direct;
                        break;
                    case Relay:
                        connType = getString(R.string.relay_connection);
                        resourceId = R.drawable.icon_conn_roaming_relayed;
                        break;
                    case Discovering:
                        connType = getString(R.string.establishing);
                        resourceId = R.drawable.discovery_progress;
                        break;
                    // Any other connection type keeps the offline icon and shows the not-connected
                    // text.
                    default:
                        connType = getString(R.string.not_connected);
                        break;
                }

                message = String.format(getString(R.string.notif_connectivity), hb.getName(), connType);
            }

            // A new ongoing notification replaces the earlier one under id 3, so the icon and text
            // follow the latest state. The user cannot swipe it away.
            connectionNotification = new Notification(resourceId, message, System.currentTimeMillis());
            connectionNotification.flags |= Notification.FLAG_ONGOING_EVENT;

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            connectionNotification.setLatestEventInfo(this, getString(R.string.app_name), message,
                    contentIntent);
            notificationManager.notify(3, connectionNotification);
        }
    }

    /**
     * Adding the same Handler twice creates two entries, so it receives each message twice until
     * both are removed.
     */
    public final void registerHandler(int what, Handler handler) {
        synchronized (handlers) {
            List theHandlers = (List) handlers.get(what);
            if (theHandlers == null) {
                theHandlers = new ArrayList();
                handlers.put(what, theHandlers);
            }
            // Handlers are held only weakly, so registration does not keep an Activity's Handler
            // alive.
            theHandlers.add(new WeakReference(handler));
            // Putting the list back is redundant when it already existed, because the list is
            // changed in place.
            handlers.put(what, theHandlers);
        }
    }

    /**
     * Removes only the first live entry for this Handler under this one code. The loop stops right
     * after the removal, so the iterator is not used on the changed list.
     */
    public final void removeHandler(int what, Handler handler) {
        synchronized (handlers) {
            List theHandlers = (List) handlers.get(what);
            if (theHandlers != null) {
                for (Iterator i = theHandlers.iterator(); i.hasNext();) {
                    WeakReference r = (WeakReference) i.next();
                    if ((r.get() != null) && (((Handler) r.get()) == handler)) {
                        theHandlers.remove(r);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes at most one entry for this Handler from each code's list. A Handler that was
     * registered twice for one code keeps one entry there.
     */
    public final void unregisterHandler(Handler handler) {
        synchronized (handlers) {
            for (Iterator i = handlers.values().iterator(); i.hasNext();) {
                List theHandlers = (List) i.next();
                for (Iterator i2 = theHandlers.iterator(); i2.hasNext();) {
                    WeakReference r = (WeakReference) i2.next();
                    if ((r.get() != null) && (((Handler) r.get()) == handler)) {
                        theHandlers.remove(r);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each notify method sends a fixed code with no payload. onCreate registers this Application's
     * own Handler for codes 1, 2, 18, 24 and 26, so several of these calls also come back to
     * handleMessage.
     */
    public final void notifyDataLoaded() {
        dispatchMessage(1, null);
    }

    public final void notifyHomebaseReady() {
        dispatchMessage(2, null);
    }

    public final void notifyFileListChanged() {
        dispatchMessage(3, null);
    }

    public final void notifyRemoteStatusChanged() {
        dispatchMessage(4, null);
    }

    public final void notifyPeersChanged() {
        dispatchMessage(5, null);
    }

    public final void notifyDevicesChanged() {
        dispatchMessage(6, null);
    }

    public final void notifyLogsChanged() {
        dispatchMessage(7, null);
    }

    public final void notifyThumbnailsReady() {
        dispatchMessage(12, null);
    }

    public final void notifyDeviceListLoaded() {
        dispatchMessage(17, null);
    }

    public final void notifyPlaylistChanged() {
        dispatchMessage(13, null);
    }

    public final void notifyQueueChanged() {
        dispatchMessage(14, null);
    }

    public final void notifyPlaybackChanged() {
        dispatchMessage(9, null);
    }

    public final void notifyMediaChanged() {
        dispatchMessage(10, null);
    }

    public final void notifyAlbumsChanged() {
        dispatchMessage(11, null);
    }

    public final void notifyNetworkReset() {
        dispatchMessage(0, null);
    }

    public final void notifyTimeChanged() {
        dispatchMessage(18, null);
    }

    /**
     * Receivers read the values under the keys upload_data_progress and upload_data_total from the
     * message data.
     */
    public final void sendUploadProgress(long progress, long total) {
        Bundle bundle = new Bundle();
        bundle.putLong("upload_data_progress", progress);
        bundle.putLong("upload_data_total", total);
        dispatchMessage(16, bundle);
    }

    public final void notifyStateChanged() {
        dispatchMessage(24, null);
    }

    /**
     * The text is stored under the lteMessage key of the message data.
     */
    public final void sendLteMessage(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString("lteMessage", msg);
        dispatchMessage(29, bundle);
    }

    public final void notifyUpgradeCheck() {
        dispatchMessage(26, null);
    }

    public final void notifyAccountChanged() {
        dispatchMessage(27, null);
    }

    // Message 28 sends every screen back to the Dashboard, as its data was wiped.
    public final void onDatabaseVersionChanged() {
        dispatchMessage(28, null);
    }

    /*
     * Cancels the transfer notifications and resets their counts
     */
    public final void clearCountNotifications() {
        // Returns early if onCreate has not yet fetched the notification manager. In that case the
        // stored counts stay as they are.
        if (notificationManager == null) { return; }

        notificationManager.cancel(1);
        AppPreferences.setDownloadedCount(0);

        notificationManager.cancel(2);
        AppPreferences.setUploadedCount(0);
    }

    /**
     * Cancels only the tracked notifications whose pinned flag equals the argument, then drops
     * them from the map. Keys are gathered first and removed after the loop, so the key set is not
     * changed while it is being iterated.
     */
    private void cancelNotifications(boolean isPersistent) {
        List idsToClear = new ArrayList();
        if (notificationManager != null) {
            for (Iterator i = notifications.keySet().iterator(); i.hasNext();) {
                Object key = i.next();
                NotificationHolder current = (NotificationHolder) notifications.get(key);
                if (current.pinned == isPersistent) {
                    notificationManager.cancel(((Long) key).intValue() + 5);
                    idsToClear.add(key);
                }
            }
            for (Iterator i = idsToClear.iterator(); i.hasNext();) {
                notifications.remove(i.next());
            }
        }
    }

    public final void cancelNonPersistent() {
        cancelNotifications(false);
    }

    public final void cancelPersistent() {
        cancelNotifications(true);
    }

    public final void clearUploadNotification() {
        AppPreferences.setUploadedCount(0);
        // Unlike clearCountNotifications, this has no null check on the notification manager, so
        // it needs onCreate to have run.
        notificationManager.cancel(2);
    }

    public final void clearDownloadNotification() {
        AppPreferences.setDownloadedCount(0);
        notificationManager.cancel(1);
    }

    public final void clearConnectivityNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(3);
        }
    }

    /**
     * Cancels the connectivity notification, both count notifications and every tracked
     * notification, pinned or not, and then empties the tracking map.
     */
    public final void clearAllNotifications() {
        clearConnectivityNotification();
        clearCountNotifications();
        if (notificationManager != null) {
            for (Iterator i = notifications.keySet().iterator(); i.hasNext();) {
                Object key = i.next();
                notificationManager.cancel(((Long) key).intValue() + 5);
            }
            notifications.clear();
        }
    }

    public final void unregisterEvents() {
        // Undoes registerEvents: this Handler stops getting code 8 from the connectivity monitor,
        // and the monitor unregisters.
        ConnectivityMonitor.getInstance().removeHandler(handler);
        ConnectivityMonitor.getInstance().unregister();
    }

    public final void registerEvents() {
        // Code 8 from the connectivity monitor arrives in handleMessage, which may start discovery
        // of the homebase.
        ConnectivityMonitor.getInstance().addHandler(handler, 8);
        ConnectivityMonitor.getInstance().register(this);
    }

    public final String getVersionName() {
        // Returned when the package manager cannot find this package. readVersionName instead
        // passes that exception to the caller.
        final String ERROR = "0.0.4.0";
        String version = null;
        PackageManager manager = null;

        manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);

            version = info.versionName;
        } catch (final NameNotFoundException e) {
            // Can't find version name, use below value
            logger.info(e.getMessage());
            version = ERROR;
        }

        return version;
    }

    public final String readVersionName() throws NameNotFoundException {
        PackageManager manager = null;

        manager = this.getPackageManager();
        PackageInfo info = null;
        info = manager.getPackageInfo(this.getPackageName(), 0);
        final String version = info.versionName;

        return version;
    }

    public final String getDensityBucket() {

        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        final int density = metrics.densityDpi;

        // Stays empty for densities not listed below, so callers must handle an empty bucket.
        String bucket = new String();

        switch (density) {

            case DisplayMetrics.DENSITY_LOW:
                bucket = "LDPI";
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                bucket = "MDPI";

                // Large and extra-large screens reporting MDPI are treated as HDPI
                final int size = this.getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK;

                if (size == Configuration.SCREENLAYOUT_SIZE_LARGE
                        || size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    // For example, an MDPI screen in the large size class reports HDPI here.
                    bucket = "HDPI";
                }

                break;

            case DisplayMetrics.DENSITY_HIGH:
                bucket = "HDPI";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                bucket = "XHDPI";
                break;

            default:

        }

        return bucket;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This replaces the process-wide default handler. uncaughtException logs, then passes the
        // error on to the earlier default handler.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before anything else in onCreate, so crashes during the rest of startup are
        // already logged.
        Thread.setDefaultUncaughtExceptionHandler(this);
        RequestUtil.initTracking(this);
        AppPreferences.upgradePreferences();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        new Notification(R.drawable.icon, GalririxApplication.getInstance().getString(
                R.string.galririx_alert), System.currentTimeMillis());

        // Check to see if the database exists - if not then there is no valid session so clear session data
        if (!instance.getDatabasePath("galririx_common").exists()) {
            AppPreferences.clearSessionData();
        }

        TransferManager.getInstance().addListener(this);

        // These casts require the three drawables to be plain bitmaps. Their pixel sizes are saved
        // in the public static fields for later layout code.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.thumb_pic);
        Bitmap bitmap = drawable.getBitmap();
        thumbPicWidth = bitmap.getWidth();
        thumbPicHeight = bitmap.getHeight();

        drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.thumb_video);
        bitmap = drawable.getBitmap();
        thumbVideoWidth = bitmap.getWidth();
        thumbVideoHeight = bitmap.getHeight();

        drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon_file_unknown);
        bitmap = drawable.getBitmap();
        unknownFileIconWidth = bitmap.getWidth();
        unknownFileIconHeight = bitmap.getHeight();

        // The same shared listener is used each time, so adding it only if absent avoids a second
        // registration when onCreate runs again in a new process.
        TransferManager.getInstance().addListenerIfAbsent(getProgressListener());

        // These codes come back to handleMessage. Codes 1, 2 and 24 refresh the connectivity
        // notification, 18 may send a daily request and 26 sends any saved update-account request.
        registerHandler(2, handler);
        registerHandler(1, handler);
        registerHandler(24, handler);
        registerHandler(18, handler);
        registerHandler(26, handler);

        // ByteFormatter.init runs only when an upgrade was flagged, and the flag is cleared so it
        // runs once.
        if (pendingUpgrade) {
            ByteFormatter.init();
            pendingUpgrade = false;
        }

        // Unlike pendingUpgrade, this flag is not cleared here, so the sync position is reset at
        // each onCreate while it stays set.
        if (pendingHomebaseReset) {
            AppPreferences.setHbSyncPosition(0);
        }

        ImageCache.getInstance();

        // Runs once per install state. The reported flag is set at the end whether or not a
        // homebase is selected, so later launches skip this block.
        if (!AppPreferences.isCurrentHomebaseReported()) {
            Log.d("Galririx Upgrade", "Upgrade detected");
            if (AppPreferences.isHomeBaseSelected()) {
                Log.d("Galririx Upgrade", "Homebase is selected");
                Map map = new HashMap();
                // Report the type of the already selected homebase after an upgrade
                HomeBaseServer homebase = DatabaseManager.getCurrentHomebase();
                // The session timeout is one minute, that is 1 * 60 * 1000 = 60000 ms.
                Analytics.setSessionTimeout(1 * 60 * 1000);
                Analytics.setReportUncaughtExceptions(true);
                Analytics.setDispatchInterval(6);
                Analytics.initialize(this, "YOUR_ANALYTICS_API_KEY");

                Log.d("Galririx Upgrade", "Reporting Homebase type "
                        + DeviceType.fromCode(homebase.getPcType()).getLabel());

                map.put("Homebase Type", DeviceType.fromCode(homebase.getPcType()).getLabel());
                // The event name depends on whether the device is a tablet. The map carries the
                // homebase type label.
                if (ByteFormatter.isTablet())
                    Analytics.logEvent("Homebase Type (tablet)", map);
                else
                    Analytics.logEvent("Homebase Type (phone)", map);

                Analytics.dispatch(this);
            } else {
                Log.d("Galririx Upgrade", "Homebase is NOT selected");
            }
            // Mark current homebase as reported
            AppPreferences.markCurrentHomebaseReported();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logger.info("LOG Galririx Roam Base application onLowMemory method - clear cache");
    }

    @Override
    public void onResponseReceived(int responseId, Response response) {
        ResponseType resolver = ResponseType.fromClass(response.getClass());
        HomeBaseServer homebase;
        switch (resolver) {
            case HomeBaseDiscoveryResponse:
                // A discovery reply saves the homebase and then tells listeners for code 2, which
                // also refreshes the connectivity notification through handleMessage.
                homebase = ((ClientHolder) response).getClient();
                DatabaseManager.saveHomebase(homebase);
                instance.notifyHomebaseReady();
                break;
            case UpdateAccountResponse:
                // The saved request is cleared first, so a later code 26 does not send it again.
                // The subscription in the reply then replaces the stored one.
                AppPreferences.clearUpdateAccountRequest();
                GatedResponseHandler responseHandler = (GatedResponseHandler) response;
                AppPreferences.setSubscription(responseHandler.getSubscription());
                break;
            default:
                break;
        }
    }

    @Override
    public void error(int responseId, Response response) {
        ResponseType resolver = ResponseType.fromClass(response.getClass());
        switch (resolver) {
            case UpdateAccountResponse:
                // Only update-account failures are retried. Failures of other response types are
                // ignored.
                scheduleRetry();
                break;
            default:
                break;
        }
    }

    @Override
    public void timeout(int responseId, Response response) {
        ResponseType resolver = ResponseType.fromClass(response.getClass());
        switch (resolver) {
            case UpdateAccountResponse:
                scheduleRetry();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTransferProgress(TransferItem file) {
    }

    @Override
    public void onTransferStarted(TransferItem file) {
    }

    @Override
    public void onTransferFinished(TransferItem file) {
        // Posted to the main-thread Handler, so work after a finished transfer runs on the main
        // looper whatever thread reported the end.
        handler.post(new TransferCheckTask(this, file));
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        HomeBaseServer homebase;
        // Returns true for the codes handled here and false for any other code.
        switch (msg.what) {
            case 1:
            case 2:
            case 24:
                updateConnectivityNotification(false);
                handled = true;
                break;

            case 18:
                if (isSignedIn()) {
                    Time now = new Time();
                    now.setToNow();
                    Time lastSent = AppPreferences.getLastLogRequestSent();

                    boolean logDeb = true;
                    // If a log request was sent a day or more ago
                    if (now.toMillis(logDeb) >= (lastSent.toMillis(logDeb) + (86400 * 1000))) {
                        homebase = DatabaseManager.getCurrentHomebase();
                        if (homebase != null) {
                            CreateClientRequest createClient = new CreateClientRequest(homebase);
                            createClient.executeTaskAsync();
                            // The time is stored only after the request is started, so with no
                            // current homebase the check runs again on the next code 18.
                            AppPreferences.setLastLogRequestSent(now);
                        }
                    }
                }
                handled = true;
                break;

            case 8:
                homebase = DatabaseManager.getCurrentHomebase();

                // Discovery starts only when a homebase exists, the network is up and the homebase
                // has no connection type yet. Its reply returns through onResponseReceived.
                if (homebase != null && isNetworkConnected()
                        && homebase.getConnType() == ConnectionType.None) {
                    // Kick off a timed polling thread to discover if our homebase is reachable
                    ConnectionDiscoveryTask task = new ConnectionDiscoveryTask(homebase, true);
                    task.addListener(this);
                    task.executeTaskAsync();
                    // Listeners for code 1 are told right away, which also loops back here and
                    // refreshes the connectivity notification.
                    instance.notifyDataLoaded();
                }
                updateConnectivityNotification(false);
                handled = true;
                break;

            case 26:
                UpdateAccountRequest request = AppPreferences.getUpdateAccountRequest();
                if (request != null) {
                    request.addListener(this);
                    request.executeTaskAsync();
                }
                handled = true;
                break;

            case 22:
                if (AppPreferences.isNotifyVibrate()) {
                    final Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                    // The pattern waits 100 ms and then switches vibration on and off for 100 ms
                    // each. An index of -1 plays it once.
                    final long[] pattern = { 100, 100, 100, 100 };
                    vibrator.vibrate(pattern, -1);
                }

                handled = true;
                break;

            default:
                break;
        }

        return handled;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public final void scheduleRefresh() {
        // Runs a DelayedInitTask on the main thread after REQUEST_REFRESH_INTERVAL, which is one
        // second.
        handler.postDelayed(new DelayedInitTask(this), REQUEST_REFRESH_INTERVAL);
    }

    public final void postActivityTask(Activity activity) {
        // Posts a LogoutTask for the given activity to the main thread, passing true.
        handler.post(new LogoutTask(this, activity, true));
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        logger.infoWithError("Crash in thread : " + t.getName(), e);
        // Passes the crash to the handler that was in place before onCreate. If there was none,
        // the process is killed after logging.
        if (defaultExceptionHandler != null) {
            defaultExceptionHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public final int signOut(Context ctx, ResponseListener responseListener) {
        GalririxUser user = AppPreferences.getAccountCredentials();
        int ret = -1;
        // Sign-out needs both a user id and a session id. If either is empty nothing is sent and
        // -1 is returned.
        if (!TextUtils.isEmpty(user.userId) && !TextUtils.isEmpty(user.sessionId)) {
            LogoutRequest logout = new LogoutRequest(user.userId, user.sessionId);
            logout.addListener(responseListener);
            // The progress dialog cannot be cancelled by the user, so it stays until the logout
            // task ends it.
            TaskProgressDialog helper = TaskProgressDialog.getInstance(ctx);
            helper.setMessage(this.getString(R.string.signing_out));
            helper.setCancelable(false);
            helper.setCanceledOnTouchOutside(false);
            helper.setTask(logout);
            helper.show();
            // The player service is stopped before the logout request starts.
            stopService(new Intent(ctx, GalririxPlayerService.class));
            // The returned value comes from executeTaskAsync, so callers can match it against the
            // response id that their listener receives.
            ret = logout.executeTaskAsync();
        }
        return ret;
    }

    public final void addLogoutListener(AccountLogoutListener listener) {
        if (logoutListeners == null) {
            logoutListeners = new ArrayList();
        }
        // New listeners go to the front, so notifyLogout calls the most recently added listener
        // first.
        logoutListeners.add(0, new WeakReference(listener));
    }

    public final void removeLogoutListener(AccountLogoutListener listener) {
        if (logoutListeners != null) {
            List toRemove = new ArrayList();
            for (Iterator i = logoutListeners.iterator(); i.hasNext();) {
                WeakReference wr = (WeakReference) i.next();
                // Entries whose listener was already collected are removed here too, along with
                // every entry for the given listener.
                if (wr != null && (wr.get() == null || (wr.get() == listener))) {
                    toRemove.add(wr);
                }
            }
            logoutListeners.removeAll(toRemove);
        }
    }

    public final void notifyLogout() {
        if ((logoutListeners != null) && (logoutListeners.size() > 0)) {
            for (Iterator i = logoutListeners.iterator(); i.hasNext();) {
                WeakReference wr = (WeakReference) i.next();
                if (wr != null && wr.get() != null) {
                    ((AccountLogoutListener) wr.get()).onLogout();
                }
            }
            // The list is emptied after one logout, so listeners must register again to hear of a
            // later one.
            logoutListeners.clear();
        }
    }

    public final TransferListener getProgressListener() {
        if (progressListener == null) {
            progressListener = new TransferNotificationListener(this);
        }
        return progressListener;
    }
}
