/*
 * Tests how the launcher chooses its first screen. With no session it shows the welcome screen,
 * with a multi-page photo pager and a register button. Signing in leads to home-base selection,
 * where a free account must first mark its PC as the default and confirm. After closing, the kept
 * session takes the next launch straight to the Dashboard, with no alert and no pending update
 * alert.
 */
package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import com.galririx.ui.activities.DashboardActivity;
import com.galririx.ui.activities.phone.SelectHBPhoneActivity;
import com.galririx.ui.activities.phone.WelcomeScreenPhoneActivity;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import unnamed.AppPreferences;

/** The launcher routes by the session the app keeps. */
@RunWith(GalririxTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void withoutSessionLandsOnWelcomeAndWithOneOnDashboard() {
        Activity welcome = AppDriver.launchApp();
        assertEquals(WelcomeScreenPhoneActivity.class, welcome.getClass());
        // Several photos must be available for the pager to page through.
        assertTrue(((ViewPager) welcome.findViewById(R.id.welcome_photos_pager)).getAdapter().getCount() > 1);
        assertNotNull(welcome.findViewById(R.id.register_button_welcome));

        Activity selectHomeBase = AppDriver.signIn(welcome, EMAIL, PASSWORD);
        assertEquals(SelectHBPhoneActivity.class, selectHomeBase.getClass());
        // a free account marks its home base as the default one first
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(selectHomeBase, R.id.select_as_default_button)));
        AppDriver.click(selectHomeBase, R.id.select_as_default_button);
        // Marking the default asks for confirmation before the Dashboard opens.
        AppDriver.confirm();
        assertEquals(DashboardActivity.class, AppDriver.follow().getClass());

        // with the session kept, a lifetime Pro account (expiry 0, "never") is not asked to renew
        AppDriver.backEnd.account(EMAIL).planId = 2;
        AppDriver.closeApp();
        // No sign-in happens here; landing on the Dashboard shows the session survived the close.
        assertEquals(DashboardActivity.class, AppDriver.launchApp().getClass());
        // Queued work runs so an alert posted just after start would be visible.
        AppDriver.idle();
        assertNull(AppDriver.alertText());
        assertFalse(AppPreferences.isUpdateAlertShouldBeDisplayed());
    }
}
