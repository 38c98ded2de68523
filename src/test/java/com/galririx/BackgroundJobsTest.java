/*
 * Checks that coming back to the app after sign-in reports this device to the back end at most
 * once per calendar day. The test leaves and returns to the dashboard three times. Between trips
 * it reads the back end's client map for the account. Clearing that map between steps lets each
 * step see new reports and nothing else. Moving the Robolectric clock forward one day allows the
 * next report.
 */
package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import java.time.Duration;
import java.time.Instant;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemClock;

/** Work the app does on its own while the user comes and goes. */
@RunWith(GalririxTestRunner.class)
public class BackgroundJobsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // The device entry checked below is looked up under this same home base UUID.
        AppDriver.backEnd.account(EMAIL).defaultHomeBase = AppDriver.homeBase.getUuid();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void comingBackToTheAppReportsThisDeviceToTheBackEndOnceADay() {
        // the phone's clock shows today (Robolectric's starts at 1970)
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Activity dashboard = AppDriver.signInToDashboard();
        // This is the back end's own map, not a copy, so reports show up in it as they arrive, and
        // clear() below resets it for the next step.
        Map<String, Map<String, String>> devices = AppDriver.backEnd.account(EMAIL).clients;
        // Sign-in by itself reports nothing; the report waits for a return to the app.
        assertTrue(devices.isEmpty());

        AppDriver.leaveAndReturn(dashboard);
        assertTrue(AppDriver.waitFor(() -> devices.containsKey(AppDriver.homeBase.getUuid())));
        Map<String, String> device = devices.get(AppDriver.homeBase.getUuid());
        assertEquals(Build.DEVICE, device.get("cname"));
        // The listening port goes as decimal text; a home base on port 8080, for example, must
        // yield "8080".
        assertEquals("1", device.get("ctype"));
        assertEquals(String.valueOf(AppDriver.homeBase.getPort()), device.get("lport"));

        // later the same day: not again
        devices.clear();
        AppDriver.leaveAndReturn(dashboard);
        // Pending work runs before the check, so an empty map means no report was made, not that
        // one is still on its way.
        AppDriver.idle();
        assertTrue(devices.isEmpty());

        // the next day: again
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        AppDriver.leaveAndReturn(dashboard);
        assertTrue(AppDriver.waitFor(() -> devices.containsKey(AppDriver.homeBase.getUuid())));
    }
}
