package com.galririx;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.android.vending.billing.MarketBillingService;
import com.galririx.stubs.StandInBackEnd;
import com.galririx.stubs.homebase.StandInHomeBase;
import com.galririx.ui.activities.MainActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import unnamed.ByteFormatter;

/**
 * Test support: the stand-in back end and home base (one pair per test class), and a user's hand on the app:
 * launching screens from intents the app starts, typing, clicking and waiting for the app's background work.
 */
public final class AppDriver {
    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "secret12";

    public static StandInBackEnd backEnd;
    public static StandInHomeBase homeBase;
    public static File folder;

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens =
            new java.util.ArrayList<>();

    private AppDriver() {
    }

    /** The back end with one registered user who owns the home base, which serves a small folder. */
    public static void startServers() throws Exception {
        folder = Files.createTempDirectory("homebase").toFile();
        new File(folder, "Trips").mkdir();
        Files.write(new File(folder, "Trips/packing.txt").toPath(), "tent, stove".getBytes(StandardCharsets.UTF_8));
        backEnd = StandInBackEnd.start(443);
        backEnd.register(EMAIL, ByteFormatter.encode(PASSWORD));
        homeBase = StandInHomeBase.start(folder, 0);
        homeBase.addClient(EMAIL, ByteFormatter.encode(PASSWORD));
        backEnd.addHomeBase(EMAIL, "Home PC", homeBase.getUuid(), "127.0.0.1", homeBase.getPort(),
                homeBase.getDbVersion());
        homeBase.setShares(backEnd::sharedIds);
    }

    public static void stopServers() {
        if (homeBase != null) homeBase.stop();
        if (backEnd != null) backEnd.stop();
    }

    /** The device's Play store, joined as the host would: the app's bindService reaches the store stand-in. */
    public static void joinPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", MarketBillingService.class.getName()),
                new MarketBillingService(app));
    }

    /** The device is on Wi-Fi (Robolectric's default network is mobile, where the local ping is skipped). */
    public static void onWifi() {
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
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
        idle();
    }

    /** Runs the main looper, letting the app's worker threads post back, until the condition holds (or 20 s). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets the app settle: posted work and short delays run. */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The user leaves the app: every screen it opened is destroyed, newest first. */
    public static void closeApp() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            org.robolectric.android.controller.ActivityController<?> screen = screens.get(i);
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        screens.clear();
        idle();
    }

    /** The user presses Back: the screen handles it and, when it finishes, is paused, stopped and destroyed. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            if (screen.get() == activity && activity.isFinishing()) screen.pause().stop().destroy();
        }
        idle();
    }

    /** A screen the app has finished goes away as on a device, before the next one starts: paused, stopped, destroyed. */
    public static void gone(Activity activity) {
        org.junit.Assert.assertTrue("the screen has not finished", activity.isFinishing());
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            if (screen.get() == activity && !activity.isDestroyed()) screen.pause().stop().destroy();
        }
    }

    /** The user switches to another app (Home) and back to this screen: paused, stopped, restarted, resumed. */
    public static void leaveAndReturn(Activity activity) {
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            if (screen.get() == activity) screen.pause().stop().restart().start().resume();
        }
        idle();
    }

    /** A screen started for a result has finished: the system hands its result to the screen that started it. */
    public static void returnResult(Activity finished, Activity caller) {
        org.junit.Assert.assertTrue("the screen has not finished", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** Starts the screen an intent names, through its whole start-up lifecycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<T> screen =
                    Robolectric.buildActivity(type, intent).setup();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next screen the app asked to start, or null when it asked for none (within 20 s). */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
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
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return follow();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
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
        return follow();
    }

    /** Whether the screen shows a view with that id. */
    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** The user answers the alert dialog showing last with its positive button. */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The texts a user sees on a screen, top to bottom. */
    public static java.util.List<String> visibleTexts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (!view.isShown()) return texts;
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
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }
}
