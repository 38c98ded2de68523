/*
 * Shared helper for the Robolectric tests. It holds a static pair of test servers and a static
 * list of activity controllers, one for every screen launched. Tests call startServers once per
 * class, then move through the app by following the intents it starts. follow launches each screen
 * through its whole start-up lifecycle and records its controller, while waitFor and idle pump the
 * main looper so worker threads can post their results back. closeApp destroys the recorded
 * screens after each test. Because all of this state is static, tests that use it cannot run in
 * parallel.
 */
package com.galririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.android.vending.billing.MarketBillingService;
import com.galririx.stubs.StandInBackEnd;
import com.galririx.stubs.homebase.StandInHomeBase;
import com.galririx.ui.activities.DashboardActivity;
import com.galririx.ui.activities.FilesActivity;
import com.galririx.ui.activities.MainActivity;
import com.galririx.ui.activities.MainFolderActivity;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import unnamed.ByteFormatter;
import unnamed.HomebasePagerAdapter;

/**
 * Test support: the stand-in back end and home base (one pair per test class), and a user's hand on the app:
 * launching screens from intents the app starts, typing, clicking and waiting for the app's background work.
 */
public final class AppDriver {
    /**
     * Credentials of the single account that startServers registers; tests sign in with them.
     */
    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "secret12";

    /**
     * Static so that helpers and tests reach the same servers; null until startServers has run.
     */
    public static StandInBackEnd backEnd;
    public static StandInHomeBase homeBase;
    /**
     * Temporary directory the home base serves, created anew each time startServers runs.
     */
    public static File folder;

    /**
     * Controllers of every launched screen, in launch order. closeApp walks them newest first and
     * then clears the list.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens =
            new java.util.ArrayList<>();

    private AppDriver() {
    }

    /** The back end with one registered user who owns the home base, which serves a small folder. */
    public static void startServers() throws Exception {
        // Builds a folder containing a Trips subfolder with one small text file, which is the
        // content tests browse.
        folder = Files.createTempDirectory("homebase").toFile();
        new File(folder, "Trips").mkdir();
        Files.write(new File(folder, "Trips/packing.txt").toPath(), "tent, stove".getBytes(StandardCharsets.UTF_8));
        backEnd = StandInBackEnd.start(443);
        // Both servers receive the password through ByteFormatter.encode, not as typed.
        backEnd.register(EMAIL, ByteFormatter.encode(PASSWORD));
        // The home base's port is read back with getPort for the back end's record, so it need not
        // be fixed here.
        homeBase = StandInHomeBase.start(folder, 0);
        homeBase.addClient(EMAIL, ByteFormatter.encode(PASSWORD));
        // Records the home base under the account with a loopback address, its port and its
        // database version; this record is what the app receives after sign-in.
        backEnd.addHomeBase(EMAIL, "Home PC", homeBase.getUuid(), "127.0.0.1", homeBase.getPort(),
                homeBase.getDbVersion());
        // A method reference gives the home base a live view of the back end's shared ids, so
        // shares made later are seen without registering again.
        homeBase.setShares(backEnd::sharedIds);
    }

    public static void stopServers() {
        // The null checks let this run even when startServers failed part way through.
        if (homeBase != null) homeBase.stop();
        if (backEnd != null) backEnd.stop();
    }

    /** The device's Play store, joined as the host would: the app's bindService reaches the store stand-in. */
    public static void joinPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the app's bindService for this billing intent connect to a MarketBillingService
        // created inside the test process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", MarketBillingService.class.getName()),
                new MarketBillingService(app));
    }

    /** The device is on Wi-Fi (Robolectric's default network is mobile, where the local ping is skipped). */
    public static void onWifi() {
        // Replaces the active network with a connected Wi-Fi one. It must be called before the app
        // first checks connectivity.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The system's connectivity broadcast for the active network, as a device sends it when the network comes up; once
     * a screen has registered the app's ConnectivityMonitor, this starts the discovery and first sync of the home base.
     * (Robolectric hands a sticky broadcast to a receiver inside registerReceiver, before the monitor has marked itself
     * registered, so one sent before the app starts is dropped.)
     */
    public static void networkUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The extra carries whatever network is active at this moment, so call onWifi first to get
        // a Wi-Fi broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
        idle();
    }

    /** Runs the main looper, letting the app's worker threads post back, until the condition holds (or 20 s). */
    public static boolean waitFor(BooleanSupplier condition) {
        // Polls for at most about 20 seconds of wall time. Each round advances the looper clock
        // 100 ms, runs the tasks now due, checks the condition, and only if it is false sleeps 20
        // ms so background threads can post. A condition that first holds on the third check
        // returns after three looper advances and two sleeps.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, reporting false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets the app settle: posted work and short delays run. */
    public static void idle() {
        // Ten rounds of 200 ms of looper time plus 20 ms of real sleep. That is about two seconds
        // of simulated time, so anything posted with a delay up to that long runs.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set but finishes the remaining rounds.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The user leaves the app: every screen it opened is destroyed, newest first. */
    public static void closeApp() {
        // Works newest first, as a back stack unwinds. Screens already destroyed, for example by
        // back or gone, are skipped.
        for (int i = screens.size() - 1; i >= 0; i--) {
            org.robolectric.android.controller.ActivityController<?> screen = screens.get(i);
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        // Cleared so the next test starts with no recorded screens; idle then runs any work posted
        // during teardown.
        screens.clear();
        idle();
    }

    /** The user presses Back: the screen handles it and, when it finishes, is paused, stopped and destroyed. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        // Drives only this activity's controller, and only if onBackPressed made it finish; a
        // screen that handles Back without finishing stays alive.
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            if (screen.get() == activity && activity.isFinishing()) screen.pause().stop().destroy();
        }
        idle();
    }

    /** A screen the app has finished goes away as on a device, before the next one starts: paused, stopped, destroyed. */
    public static void gone(Activity activity) {
        // Fails when the app has not finished the screen, rather than destroying a live one.
        org.junit.Assert.assertTrue("the screen has not finished", activity.isFinishing());
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            // A screen already destroyed is left alone, so a second call to gone does nothing.
            if (screen.get() == activity && !activity.isDestroyed()) screen.pause().stop().destroy();
        }
    }

    /** The user switches to another app (Home) and back to this screen: paused, stopped, restarted, resumed. */
    public static void leaveAndReturn(Activity activity) {
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            // Runs the full stop and restart sequence, so onRestart, onStart and onResume are
            // called as after returning from Home.
            if (screen.get() == activity) screen.pause().stop().restart().start().resume();
        }
        idle();
    }

    /** A screen started for a result has finished: the system hands its result to the screen that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        org.junit.Assert.assertTrue("the screen has not finished", finished.isFinishing());
        // Passes the finished screen's own intent, its result code and its result data to the
        // caller's onActivityResult through the shadow. The finished screen is not destroyed here.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** Starts the screen an intent names, through its whole start-up lifecycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The class is taken from the intent's component, so the intent must name an explicit
            // activity class.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<T> screen =
                    Robolectric.buildActivity(type, intent).setup();
            // Recorded so that closeApp, back, gone and leaveAndReturn can drive its lifecycle
            // later.
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the app asked to start, or null when it asked for none (within 20 s). */
    public static Intent nextStarted() {
        // A one-element array lets the lambda keep the intent it found. Each
        // getNextStartedActivity call takes one started intent off the queue, so the same intent
        // is never returned twice.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Null when waitFor timed out without the app starting a screen.
        return next[0];
    }

    /** Follows the app to the next screen it starts. */
    public static <T extends Activity> T follow() {
        Intent next = nextStarted();
        assertNotNull("the app started no screen", next);
        return launch(next);
    }

    /** The launcher icon: MainActivity, the first-run welcome alert closed, then the screen it routes to. */
    public static <T extends Activity> T launchApp() {
        // Starts MainActivity with the action and category the launcher uses.
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        idle();
        // The latest dialog is accepted only if it is a showing AlertDialog; when no such alert is
        // up, this step does nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // MainActivity routes on by starting another screen, and follow launches that screen.
        return follow();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails with the resource's entry name instead of a NullPointerException when the view is
        // absent.
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    /** The user signs in from the welcome screen; returns the screen the app opens after the sign-in. */
    public static <T extends Activity> T signIn(Activity welcome, String email, String password) {
        click(welcome, R.id.login_button_welcome);
        Activity login = follow();
        type(login, R.id.email_field, email);
        type(login, R.id.password_field, password);
        click(login, R.id.login_button);
        // Returns whichever screen the app starts after the login button, without checking its
        // type.
        return follow();
    }

    /**
     * The user signs in from the launcher and picks "Home PC" (marking it the default home base first where the account
     * has none yet): the Dashboard.
     */
    public static Activity signInToDashboard() {
        Activity selectHomeBase = signIn(launchApp(), EMAIL, PASSWORD);
        // Waits until the screen shows either selection button, whichever one the account's state
        // calls for.
        assertTrue(waitFor(() -> shown(selectHomeBase, R.id.select_as_default_button)
                || shown(selectHomeBase, R.id.select_hb_button)));
        // the user swipes to the page of the home base "Home PC"
        ViewPager pager = (ViewPager) selectHomeBase.findViewById(R.id.hb_list);
        // Every page is checked and the last match becomes current. With no page named Home PC,
        // the pager stays where it was.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("Home PC".equals(((HomebasePagerAdapter) pager.getAdapter()).getPage(i).getName())) pager.setCurrentItem(i);
        }
        idle();
        // When the default button is offered, clicking it raises a confirmation that is accepted;
        // otherwise the plain select button is used.
        if (shown(selectHomeBase, R.id.select_as_default_button)) {
            click(selectHomeBase, R.id.select_as_default_button);
            confirm();
        } else {
            click(selectHomeBase, R.id.select_hb_button);
        }
        Activity dashboard = follow();
        assertEquals(DashboardActivity.class, dashboard.getClass());
        return dashboard;
    }

    /** On Wi-Fi, signed in, "Home PC" chosen and the network up: the Dashboard. */
    public static Activity dashboard() {
        // Order matters: Wi-Fi is set before sign-in so the app sees it from the start, and the
        // broadcast is sent only once the dashboard exists.
        onWifi();
        Activity dashboard = signInToDashboard();
        networkUp();
        return dashboard;
    }

    /** Dashboard → Files. */
    public static Activity openFiles() {
        // Every call signs in again from the launcher, so use it once per test.
        click(dashboard(), R.id.dashboard_files);
        Activity files = follow();
        assertEquals(FilesActivity.class, files.getClass());
        return files;
    }

    /** Dashboard → Pictures → Folders, and into the album with that label (its name and count). */
    public static MainFolderActivity openPicturesAlbum(String label) {
        click(dashboard(), R.id.dashboard_pictures);
        MainFolderActivity pictures = follow();
        // Switches the Pictures screen to its folder list, following the path the method's comment
        // names.
        click(pictures, R.id.actionbar_button_1);
        // mCurrentAbsListView is the list the screen currently shows; tap waits for the album row
        // to appear in it.
        tap(pictures.mCurrentAbsListView, label);
        return pictures;
    }

    /** The shown row of the list whose text starts with that one (folders add their count), waiting for it; or null. */
    public static View row(AbsListView list, String name) {
        final View[] row = new View[1];
        // Only rows laid out as list children are searched, so a row scrolled out of view is not
        // found and the result is null after 20 seconds.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), name)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** The user taps the row showing that name. */
    public static void tap(AbsListView list, String name) {
        View row = row(list, name);
        assertNotNull("no row " + name, row);
        // The adapter position is taken from the row view, because child index and adapter
        // position differ once the list has scrolled.
        int at = list.getPositionForView(row);
        list.performItemClick(row, at, list.getAdapter().getItemId(at));
        idle();
    }

    /** The user taps the row showing that name in the screen's list. */
    public static void tap(Activity activity, String name) {
        // The screen's list must use the standard android.R.id.list id.
        tap((AbsListView) activity.findViewById(android.R.id.list), name);
    }

    /** The user picks the item with that title in the context menu showing. */
    public static void contextItem(String title) {
        // The context menu is an AlertDialog whose list adapter holds MenuItem objects; any other
        // latest dialog makes these casts fail.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no context menu", menu);
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // the app sets an icon span and a space before some titles
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()).trim())) {
                // The position is also passed as the item id.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no context item " + title);
    }

    /** Whether the view or one inside it shows a text starting with that one. */
    public static boolean shows(View view, String text) {
        // A prefix match, so a folder row showing its name followed by a count still matches. A
        // shorter name also matches longer ones that begin with it: Trip matches a row showing
        // Trips.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Searches the whole window, including views outside the content area.
     */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View view, int id) {
        // Throws if the id is missing or the view it names is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The options menu as the screen prepares it when the user opens it. */
    public static Menu menu(Activity activity) {
        // A fresh RoboMenu on each call, so the items reflect the screen's state at the moment of
        // the call.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The user opens the options menu and picks the item with that id (which must be offered). */
    public static void choose(Activity activity, int id) {
        Menu menu = menu(activity);
        assertTrue("menu item not offered", menu.findItem(id).isVisible());
        // Delivered as an options-panel selection, which Activity routes to onOptionsItemSelected.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        idle();
    }

    /** The user taps the row of a settings screen that shows the preference with this key. */
    public static void clickPreference(PreferenceActivity screen, String key) {
        // Idles first, so preferences added on create are already in the adapter.
        idle();
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Adapter items that are not preferences are skipped by the instanceof check.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** A picture file all of one colour. */
    public static void picture(File file, String format, Color colour) throws Exception {
        // A 64 by 48 RGB image filled with one colour and written by ImageIO under the given
        // format name, such as png.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ImageIO.write(image, format, file);
    }

    /** 'r', 'g' or 'b' for a picture clearly of that colour, else '?'. */
    public static char colourOf(ImageView view) {
        Drawable drawable = view == null ? null : view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return '?';
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Samples only the centre pixel: in a 64 by 48 bitmap, that is (32, 24).
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The pixel is packed ARGB, so red sits in bits 16 to 23, green in 8 to 15 and blue in 0
        // to 7.
        int r = (pixel >> 16) & 0xff, g = (pixel >> 8) & 0xff, b = pixel & 0xff;
        // A colour counts only when its channel is above 200 and the other two are below 60: pure
        // red (255, 0, 0) gives r, while (180, 0, 0) gives ?.
        if (r > 200 && g < 60 && b < 60) return 'r';
        if (g > 200 && r < 60 && b < 60) return 'g';
        if (b > 200 && r < 60 && g < 60) return 'b';
        return '?';
    }

    /** The collage thumbnail whose picture has that colour ('r', 'g' or 'b'), once loaded. */
    public static ImageView waitForThumbnail(Activity screen, char colour) {
        ImageView[] found = new ImageView[1];
        // The content view is searched again each round, so a thumbnail that loads later is still
        // found.
        waitFor(() -> (found[0] = thumbnail(screen.findViewById(android.R.id.content), colour)) != null);
        assertNotNull("no thumbnail coloured " + colour, found[0]);
        return found[0];
    }

    private static ImageView thumbnail(View view, char colour) {
        // Only visible views with the thumb_picture id count; the search is depth-first and
        // returns the first match.
        if (view instanceof ImageView && view.getId() == R.id.thumb_picture && view.isShown()
                && colourOf((ImageView) view) == colour) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = thumbnail(((ViewGroup) view).getChildAt(i), colour);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger taps the view (down, up). */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Taps at (5, 5) inside the view, with the up 50 ms after the down, well under the
        // long-press timeout.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /** Whether the screen shows a view with that id. */
    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window.
        return view != null && view.isShown();
    }

    /** The user answers the alert dialog showing last with its positive button. */
    public static void confirm() {
        // Acts on the latest dialog Robolectric recorded, whatever state that dialog is in.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The texts a user sees on a screen, top to bottom. */
    public static java.util.List<String> visibleTexts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // A hidden view drops its whole subtree from the result.
        if (!view.isShown()) return texts;
        // Empty texts are skipped. Order is depth-first, with a parent's text before its
        // children's.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The text of the alert dialog showing last, or null. */
    public static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is a showing AlertDialog, so a waitFor on this text keeps
        // polling until the alert appears.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        // String.valueOf turns a null message into the four-letter text null rather than returning
        // null.
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }
}
