/*
 * Sets up a second user, BOB, who has no home base but has one share waiting in the inbox. The
 * default account creates that share through the back end's /login and /share calls. BOB then
 * signs in. The home-base picker moves on by itself to a Dashboard whose library tiles are dimmed.
 * The test checks that a dimmed tile shows an alert and starts nothing, while Queue still opens.
 * It also checks that Refresh is hidden from the options menu.
 */
package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import com.galririx.ui.activities.DashboardActivity;
import com.galririx.ui.activities.QueueActivity;
import com.galririx.ui.activities.phone.SelectHBPhoneActivity;
import java.util.Map;
import java.util.TreeMap;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import unnamed.ByteFormatter;

/** Without a home base: a user with no PC but a share in the inbox gets a Dashboard of dimmed library tiles. */
@RunWith(GalririxTestRunner.class)
public class DashboardWithoutHomeBaseTest {
    private static final String BOB = "bob@example.com";
    private static final String BOB_PASSWORD = "bobpass1";

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // BOB is registered with no home base. The password goes through ByteFormatter.encode, the
        // same way the login call below passes it.
        AppDriver.backEnd.register(BOB, ByteFormatter.encode(BOB_PASSWORD));
        // Ann shares a file with Bob from her PC
        Map<String, String> login = new TreeMap<>();
        login.put("cid", "Android-1.0");
        login.put("email", EMAIL);
        login.put("pass", ByteFormatter.encode(PASSWORD));
        // This login returns the uid and sid that the /share call needs to act for the default
        // account.
        Map<String, Object> ann = AppDriver.backEnd.call("/login", login);
        Map<String, String> share = new TreeMap<>();
        share.put("uid", (String) ann.get("uid"));
        share.put("sid", (String) ann.get("sid"));
        share.put("type", "1");
        share.put("hbuuid", AppDriver.homeBase.getUuid());
        share.put("to", BOB);
        share.put("subject", "Packing list");
        // The files value is a JSON array that lists one file by id, name and size.
        share.put("files", "[{\"id\":3,\"name\":\"packing.txt\",\"size\":11}]");
        // Setup stops at once if the back end refuses the share, so a failure later on can't be
        // caused by a missing inbox message.
        assertEquals("ok", AppDriver.backEnd.call("/share", share).get("stat"));
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void libraryTilesAreDimmedAndTellThereIsNoHomeBase() {
        // Because BOB has no PC, sign-in lands on the home-base picker instead of the Dashboard.
        Activity selectHomeBase = AppDriver.signIn(AppDriver.launchApp(), BOB, BOB_PASSWORD);
        assertEquals(SelectHBPhoneActivity.class, selectHomeBase.getClass());
        // the home-base picker finds no PC but a message, and goes on by itself
        Activity dashboard = AppDriver.follow();
        assertEquals(DashboardActivity.class, dashboard.getClass());

        int[] libraries = {R.id.dashboard_documents, R.id.dashboard_pictures, R.id.dashboard_videos,
                R.id.dashboard_music, R.id.dashboard_files, R.id.dashboard_recent, R.id.dashboard_favorites};
        for (int id : libraries) {
            // Library tiles are dimmed to alpha 120, while Queue and Shared with me stay fully
            // opaque at 255.
            assertEquals(120, ((ImageView) dashboard.findViewById(id)).getImageAlpha());
        }
        assertEquals(255, ((ImageView) dashboard.findViewById(R.id.dashboard_queue)).getImageAlpha());
        assertEquals(255, ((ImageView) dashboard.findViewById(R.id.dashboard_shared_with_me)).getImageAlpha());

        AppDriver.click(dashboard, R.id.dashboard_documents);
        AppDriver.idle();
        assertEquals(dashboard.getString(R.string.no_homebase_alert_message), AppDriver.alertText());
        // The dimmed tile shows the no-home-base alert and starts no screen. confirm() then
        // dismisses the alert before the next click.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        AppDriver.confirm();

        AppDriver.click(dashboard, R.id.dashboard_queue);
        assertEquals(QueueActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // The menu is built by hand, and both callbacks run in the framework's order, so the
        // visibility read below is the state after the prepare step.
        RoboMenu menu = new RoboMenu(dashboard);
        dashboard.onCreateOptionsMenu(menu);
        dashboard.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.refresh).isVisible());
    }
}
