/*
 * Walks through one long scenario on the main settings screen and the dashboard: the rating offer
 * on the seventh launch, the feedback mail, the account rows with Go Pro, rebuilding the index,
 * switching home base, and the gate that sends a user whose Pro plan has run out to the plan
 * screen. The steps depend on their order, because each step reuses the dashboard and account
 * state the previous one left. Settings rows are found by their visible texts: position() builds
 * each preference row through the adapter, texts() collects the visible non-empty texts of a row
 * depth first, and tap() and click() act on those built rows.
 */
package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.galririx.state.GalririxApplication;
import com.galririx.stubs.StandInBackEnd;
import com.galririx.ui.activities.DashboardActivity;
import com.galririx.ui.activities.PurchaseActivity;
import com.galririx.ui.activities.SettingsMainActivity;
import com.galririx.ui.activities.phone.SelectAccountPlanPhoneActivity;
import com.galririx.ui.activities.phone.SelectHBPhoneActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The settings overview with the plan gate, rating the app and sending feedback. */
@RunWith(GalririxTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // The servers run for the whole class; the single test closes and relaunches the app
        // itself, so there is no per-test teardown.
        AppDriver.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void dashboardAndSettingsOfferRatingFeedbackPlanRebuildAndSwitch() {
        Activity dashboard = AppDriver.dashboard();
        // the rate offer needs the home base reached: the user refreshes once
        shadowOf(dashboard).clickMenuItem(R.id.refresh);
        // Waits for the refresh to reach the home base before counting launches, since the rating
        // offer depends on it.
        assertTrue(AppDriver.waitFor(GalririxApplication::isHomebaseReachable));

        // Every seventh launch offers rating the app; "Rate now" opens the store's page
        for (int launch = 2; launch <= 7; launch++) {
            AppDriver.closeApp();
            dashboard = AppDriver.launchApp();
            AppDriver.idle();
            assertEquals("launch " + launch, launch == 7 ? dashboard.getString(R.string.rate_dialog_message) : null,
                    AppDriver.alertText());
        }
        // Confirming is the "Rate now" choice, which starts a view intent for the store page.
        AppDriver.confirm();
        assertMarketPage(AppDriver.nextStarted());

        // From the dashboard's menu
        shadowOf(dashboard).clickMenuItem(R.id.feedback);
        assertFeedbackMail(AppDriver.nextStarted());

        // The account rows once the account is loaded, then Go Pro, rate, feedback and rebuild
        SettingsMainActivity settings = openSettings(dashboard);
        // Each row is compared with all its visible texts in order, so an extra label or a missing
        // one fails the test.
        assertEquals(Arrays.asList("Expiration date", "Never"), row(settings, "Expiration date"));
        assertEquals(Arrays.asList("Current plan", "Free plan", "Go Pro"), row(settings, "Current plan"));
        assertEquals(Arrays.asList("Home base", "Home PC", "Local", "Switch"), row(settings, "Home PC"));
        view(settings, "Current plan").findViewById(R.id.gopro_button).performClick();
        assertEquals(PurchaseActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        tap(settings, "Rate Galririx");
        assertMarketPage(AppDriver.nextStarted());
        tap(settings, "Send feedback");
        assertFeedbackMail(AppDriver.nextStarted());
        tap(settings, "Rebuild index");
        assertEquals(settings.getString(R.string.pref_rebuild_index_summary), AppDriver.alertText());
        AppDriver.confirm();
        AppDriver.idle();
        // Passes the settings screen's result back to the dashboard. After a rebuild, the
        // dashboard stays open and no new activity is started.
        AppDriver.returnResult(settings, dashboard);
        assertFalse(dashboard.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Switch PC leaves every screen for the home base picker, where the user picks it again
        settings = openSettings(dashboard);
        // The Switch label must match exactly one view inside the home base row, and that view is
        // clicked directly rather than tapping the row.
        click(view(settings, "Home PC"), settings.getString(R.string.switch_home_base));
        // Switching finishes both the settings screen and the dashboard beneath it, so the picker
        // becomes the only screen left.
        assertTrue(settings.isFinishing() && dashboard.isFinishing());
        Activity picker = AppDriver.follow();
        assertEquals(SelectHBPhoneActivity.class, picker.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(picker, R.id.select_hb_button)));
        AppDriver.click(picker, R.id.select_hb_button);
        dashboard = AppDriver.follow();
        assertEquals(DashboardActivity.class, dashboard.getClass());

        // the gate: a Pro plan that ran out sends the user from settings to the plan screen
        StandInBackEnd.Account account = AppDriver.backEnd.account(EMAIL);
        account.planId = 2;
        account.planDescription = "Pro plan";
        // The expiry is kept in seconds: one day (86400 seconds) before now, so the Pro plan has
        // already run out when settings opens.
        account.expirationDate = System.currentTimeMillis() / 1000 - 86400;
        Activity expiring = openSettingsScreen(dashboard);
        // The gate finishes settings by itself, and its result then reaches the dashboard, which
        // starts the plan screen.
        assertTrue(AppDriver.waitFor(expiring::isFinishing));
        AppDriver.returnResult(expiring, dashboard);
        Activity plan = AppDriver.follow();
        assertEquals(SelectAccountPlanPhoneActivity.class, plan.getClass());
        assertEquals(plan.getString(R.string.pro_plan_expired_body),
                ((TextView) plan.findViewById(R.id.upgrade_text)).getText().toString());

        // renewed elsewhere meanwhile: "continue free" is refused as Pro is active, the app takes the account as it is
        account.expirationDate = System.currentTimeMillis() / 1000 + 30 * 86400;
        AppDriver.click(plan, R.id.button_continue);
        assertEquals(SelectHBPhoneActivity.class, AppDriver.follow().getClass());
        // The plan id set above is unchanged, and the session now reports a paid, unexpired
        // subscription.
        assertEquals(2, account.planId);
        assertTrue(GalririxApplication.getSessionInfo().plan.isPaidPlan());
        assertFalse(GalririxApplication.getSessionInfo().isSubscriptionExpired());
    }

    private static Activity openSettingsScreen(Activity from) {
        shadowOf(from).clickMenuItem(R.id.settings_menu);
        return AppDriver.follow();
    }

    /** Settings from the menu, once its account rows have replaced the progress row. */
    private static SettingsMainActivity openSettings(Activity from) {
        SettingsMainActivity settings = (SettingsMainActivity) openSettingsScreen(from);
        // Settings first shows a progress row; the "Current plan" row appears only once the
        // account has loaded, so its position is polled for.
        assertTrue(AppDriver.waitFor(() -> position(settings, "Current plan") >= 0));
        return settings;
    }

    private static void assertMarketPage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store address is built from the package name the app runs under, so it holds
        // whatever the test build's package is.
        assertEquals(Uri.parse("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName()),
                intent.getData());
    }

    private static void assertFeedbackMail(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send feedback", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real send intent, which carries the recipient list, subject and
        // title checked here.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@homecloud.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Galririx feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The settings row whose texts include this one, or -1. */
    private static int position(SettingsMainActivity settings, String text) {
        ListAdapter adapter = settings.getListView().getAdapter();
        // Only Preference items are checked, and every row is built fresh through the adapter, so
        // rows scrolled out of view are found too. The first match wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && texts(view(settings, i)).contains(text)) return i;
        }
        return -1;
    }

    private static View view(SettingsMainActivity settings, int position) {
        // Passing null as the convertView makes the adapter build a new row each call, with its
        // listeners bound as they would be on screen.
        return settings.getListView().getAdapter().getView(position, null, settings.getListView());
    }

    /** The row as the list shows it when scrolled to. */
    private static View view(SettingsMainActivity settings, String text) {
        int position = position(settings, text);
        assertTrue("no row " + text, position >= 0);
        return view(settings, position);
    }

    private static List<String> row(SettingsMainActivity settings, String text) {
        return texts(view(settings, text));
    }

    /** The user taps the row. */
    private static void tap(SettingsMainActivity settings, String text) {
        ListView list = settings.getListView();
        int position = position(settings, text);
        assertTrue("no row " + text, position >= 0);
        // The click goes through the list with a freshly built row, its position and its adapter
        // id, as a real tap on that row would.
        list.performItemClick(view(settings, position), position, list.getAdapter().getItemId(position));
        AppDriver.idle();
    }

    /** The user presses the button with this label inside a row. */
    private static void click(View row, String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches labels that contain the text, ignoring case, so the count
        // check fails if a second view in the row also matches.
        row.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
        AppDriver.idle();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Empty texts are dropped, so a row lists only the labels a user can read, such as "Home
        // base", "Home PC", "Local", "Switch".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
