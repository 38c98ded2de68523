/*
 * Exercises the notification, storage and about screens under Settings and checks that the app
 * acts on what the user sets there. Once per class, the servers start, the account's default home
 * base is set, and two files are written into Trips: a short text and a 4 MB file used to break
 * the free-space limit. Before each test, device() puts the device on Wi-Fi with 100 MB of mounted
 * storage, half of it free, and after each test the app is closed. The helpers chain in a fixed
 * order: dashboard() signs in and waits until the home base is reached, settings() opens Settings
 * from the menu, open() follows a preference row to its sub-screen, and trips() plus download()
 * start a download from a folder list.
 */
package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.SettingsAboutActivity;
import com.galririx.ui.activities.SettingsNotificationsActivity;
import com.galririx.ui.activities.SettingsStorageActivity;
import com.galririx.ui.activities.WebpageViewerActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import unnamed.AppPreferences;
import unnamed.RequestUtil;
import unnamed.StoragePaths;

/** The notification, storage and about screens under Settings, and what the app does with them. */
@RunWith(GalririxTestRunner.class)
public class SettingsScreensTest {
    /**
     * 1,048,576 bytes. The int product fits before it widens to long, and byte budgets and file
     * sizes below are expressed as multiples of it.
     */
    private static final long MB = 1024 * 1024;

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // the user marked "Home PC" as the default home base on an earlier sign-in
        AppDriver.backEnd.account(EMAIL).defaultHomeBase = AppDriver.homeBase.getUuid();
        Files.write(new File(AppDriver.folder, "Trips/route.txt").toPath(), "north, then east".getBytes("UTF-8"));
        // All zero bytes; only its size matters. With 50 MB free and 50 MB to keep free, these 4
        // MB would leave 46 MB, under the limit.
        Files.write(new File(AppDriver.folder, "Trips/maps.bin").toPath(), new byte[(int) (4 * MB)]);
    }

    /** The device: on Wi-Fi, its storage mounted with 100 MB, half of it free. */
    @Before
    public void device() {
        // Runs before every test, because the storage test's download and the notification test's
        // downloads both depend on the network and the storage state.
        AppDriver.onWifi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's StatFs shadow counts blocks of 4096 bytes. 25600 blocks make 104,857,600
        // bytes, the 100 MB shown, and 12800 free and available blocks make the 50 MB that caps
        // the slider.
        ShadowStatFs.registerStats(StoragePaths.EXTERNAL_DIR, 25600, 12800, 12800);
    }

    @After
    public void closeApp() {
        AppDriver.closeApp();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void notificationChoicesAreStoredAndHonoured() {
        Activity dashboard = dashboard();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AbsListView trips = trips(dashboard);
        download(trips, "packing.txt");
        // The download finishes on a background thread, so the notification is polled for rather
        // than read at once.
        assertTrue(AppDriver.waitFor(() -> shadowOf(notifications).getNotification(1) != null));
        assertEquals("packing.txt downloaded", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());

        PreferenceActivity screen = open(settings(dashboard), "pref_notifications_screen");
        assertEquals(SettingsNotificationsActivity.class, screen.getClass());
        // All six boxes start checked on a fresh install; a box missing from the screen would fail
        // the cast or return null here.
        for (String key : new String[] {"notify_connection", "notify_download_progress", "notify_download_complete",
                "notify_upload_progress", "notify_upload_complete", "notify_vibrate"}) {
            assertTrue(key, ((CheckBoxPreference) screen.findPreference(key)).isChecked());
        }
        // Unchecking is expected to take effect straight away: the preference is stored and the
        // download notice already shown is removed.
        AppDriver.clickPreference(screen, "notify_download_complete");
        assertFalse(AppPreferences.isNotifyDownloadComplete());
        assertNull(shadowOf(notifications).getNotification(1));

        // the connection icon goes with its box, and stays away when the network changes
        assertNotNull(shadowOf(notifications).getNotification(3));
        AppDriver.clickPreference(screen, "notify_connection");
        assertFalse(AppPreferences.isNotifyConnection());
        assertNull(shadowOf(notifications).getNotification(3));
        // A connectivity broadcast is sent so the app's network handling runs again; the notice
        // must still stay away while the box is unchecked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle();
        assertNull(shadowOf(notifications).getNotification(3));
        AppDriver.clickPreference(screen, "notify_connection");
        assertTrue(AppPreferences.isNotifyConnection());
        // Checking the box again reposts the notice at once, and its ticker starts with the home
        // base's name.
        assertTrue(String.valueOf(shadowOf(notifications).getNotification(3).tickerText).startsWith("Home PC: "));
        AppDriver.back(screen);

        // the next download completes without a notification
        download(trips, "route.txt");
        // With the notice turned off, the toast is the only signal that route.txt finished. The
        // idle that follows lets any late notification be posted before it is checked for absence.
        assertTrue(AppDriver.waitFor(() -> "route.txt downloaded".equals(ShadowToast.getTextOfLatestToast())));
        AppDriver.idle();
        assertNull(shadowOf(notifications).getNotification(1));

        // back later, the screen shows what was stored
        screen = open(settings(dashboard), "pref_notifications_screen");
        assertFalse(((CheckBoxPreference) screen.findPreference("notify_download_complete")).isChecked());
        assertTrue(((CheckBoxPreference) screen.findPreference("notify_connection")).isChecked());
    }

    @Test
    public void storageChoicesAreStoredAndTheFreeSpaceLimitHolds() {
        Activity dashboard = dashboard();
        PreferenceActivity screen = open(settings(dashboard), "pref_storage_screen");
        assertEquals(SettingsStorageActivity.class, screen.getClass());
        assertTrue(((CheckBoxPreference) screen.findPreference("keep_favorites")).isChecked());
        assertTrue(((CheckBoxPreference) screen.findPreference("keep_shared")).isChecked());
        AppDriver.clickPreference(screen, "keep_favorites");
        AppDriver.clickPreference(screen, "keep_shared");
        assertFalse(AppPreferences.isKeepFavorites());
        assertFalse(AppPreferences.isKeepShared());

        // the slider goes no further than the space that is free: half of the storage
        View row = row(screen, R.id.seek_bar_min_available);
        // Drags to 90% of the track, yet the label and the stored value stop at 50 because the
        // slider cannot pass the free half of the storage.
        drag((SeekBar) row.findViewById(R.id.seek_bar_min_available), 0.9f);
        assertEquals("Keep 50% free (50.0 MB of 100.0 MB)",
                ((TextView) row.findViewById(R.id.tv_disk_usage_min_available)).getText().toString());
        assertEquals(50, AppPreferences.getDiskUsageMinAvailable());
        // The cache budget is expected to follow the slider in bytes: 50 * 1,048,576 = 52,428,800.
        assertEquals(50 * MB, RequestUtil.getCacheBudget());
        AppDriver.back(screen);

        // a 4 MB file no longer fits beside the 50 MB to keep free
        download(trips(dashboard), "maps.bin");
        // The refusal arrives as a toast asking the user to change settings; the download is
        // polled for because the space check runs after the request starts.
        assertTrue(AppDriver.waitFor(() -> dashboard.getString(R.string.not_enough_space_goto_settings)
                .equals(ShadowToast.getTextOfLatestToast())));

        screen = open(settings(dashboard), "pref_storage_screen");
        assertFalse(((CheckBoxPreference) screen.findPreference("keep_favorites")).isChecked());
        assertFalse(((CheckBoxPreference) screen.findPreference("keep_shared")).isChecked());
        // The seek bar's progress is read from a fresh screen, so the stored percentage, not the
        // earlier drag, sets it.
        assertEquals(50, ((SeekBar) row(screen, R.id.seek_bar_min_available)
                .findViewById(R.id.seek_bar_min_available)).getProgress());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLegalPages() {
        PreferenceActivity screen = open(settings(dashboard()), "pref_about_screen");
        assertEquals(SettingsAboutActivity.class, screen.getClass());
        assertEquals("Version 1.0",
                ((TextView) row(screen, R.id.settings_about_version).findViewById(R.id.settings_about_version))
                        .getText().toString());
        assertEquals(screen.getString(R.string.GALRIRIX_TERMS_URL), page(screen, "pref_terms"));
        assertEquals(screen.getString(R.string.GALRIRIX_PRIVACY_URL), page(screen, "pref_privacy"));
    }

    // ---------------------------------------------------------------------------------------------

    /** The signed-in user on the dashboard of the default home base, once the home base is reached. */
    private static Activity dashboard() {
        Activity dashboard = AppDriver.signInToDashboard();
        // The refresh starts the contact with the home base; without it, isHomebaseReachable may
        // never turn true within the wait.
        shadowOf(dashboard).clickMenuItem(R.id.refresh);
        assertTrue(AppDriver.waitFor(GalririxApplication::isHomebaseReachable));
        return dashboard;
    }

    private static PreferenceActivity settings(Activity from) {
        shadowOf(from).clickMenuItem(R.id.settings_menu);
        // The generic follow() returns whatever activity the menu started; callers rely on it
        // being a PreferenceActivity.
        return AppDriver.follow();
    }

    /** Taps the row of the preference with this key and follows to the screen it opens. */
    private static <T extends Activity> T open(PreferenceActivity screen, String key) {
        // Each click is followed to the screen it starts, so callers get a typed sub-screen or the
        // cast fails.
        AppDriver.clickPreference(screen, key);
        return AppDriver.follow();
    }

    /** The row on screen that holds a view with this id. */
    private static View row(PreferenceActivity screen, int id) {
        // Idles first so the preference list has laid out its rows; only rows attached as children
        // are searched, and the first one holding the id wins.
        AppDriver.idle();
        ListView list = screen.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) return list.getChildAt(i);
        }
        // Reports the id by its resource entry name, so a failing test names the missing view.
        throw new AssertionError("no row with " + screen.getResources().getResourceEntryName(id));
    }

    /** A finger drags the slider's thumb from its start to this fraction of its track, and lets go. */
    private static void drag(SeekBar bar, float to) {
        // The touches run along the vertical middle of the bar, from the track's left edge to the
        // given fraction of the width inside the padding.
        float y = bar.getHeight() / 2f;
        float from = bar.getPaddingLeft();
        // For example, with a width of 200, padding of 10 on each side and to = 0.9, end = 10 +
        // 180 * 0.9 = 172.
        float end = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * to;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Five moves 20 ms apart reach end in even steps. From 10 to 172 each step adds 32.4,
        // giving 42.4, 74.8, 107.2, 139.6 and 172, and the up event follows at 120 ms.
        for (int i = 1; i <= 5; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    from + (end - from) * i / 5, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, end, y, 0));
        // Lets the bar's change listener and the label update run before the caller reads them.
        AppDriver.idle();
    }

    /** Files → the home base's folder → Trips: the list of that folder. */
    private static AbsListView trips(Activity dashboard) {
        // The same list view serves as the screen walks into the home base's folder and then into
        // Trips, so the view returned shows Trips.
        AppDriver.click(dashboard, R.id.dashboard_files);
        Activity files = AppDriver.follow();
        AbsListView list = files.findViewById(android.R.id.list);
        AppDriver.tap(list, AppDriver.folder.getName());
        AppDriver.tap(list, "Trips");
        return list;
    }

    /** The user taps the file's row and picks Download from the menu it brings up. */
    private static void download(AbsListView list, String name) {
        // The tap brings up a menu for the row, and contextItem picks its Download entry.
        AppDriver.tap(list, name);
        AppDriver.contextItem("Download");
    }

    /** Taps a legal page's row: the page viewer opens and loads the page's address. */
    private static String page(PreferenceActivity about, String key) {
        WebpageViewerActivity viewer = open(about, key);
        // The progress view must be shown while the page loads; after that, the shadow gives back
        // the last address the web view was asked to load.
        assertTrue(AppDriver.shown(viewer, R.id.webpage_progress));
        String url = shadowOf((WebView) viewer.findViewById(R.id.webpage)).getLastLoadedUrl();
        // Goes back to the about screen so the next page() call can open the other legal page from
        // it.
        AppDriver.back(viewer);
        return url;
    }
}
