/*
 * Moves the connection indicators through network changes made by the test. The dashboard starts
 * on Wi-Fi with no connection. A Wi-Fi broadcast then leads the app to find the home base on the
 * local network, and a switch to mobile data makes a tap on the status bar warn about data use.
 * network() plays the system's part: it sets the active network on the ConnectivityManager shadow
 * and broadcasts CONNECTIVITY_ACTION, so code that queries the manager and code that listens see
 * the same state. The checks read the status bar texts, the connection icon's resource, the
 * ongoing notification and the latest dialog.
 */
package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The status bar and the ongoing notification tell which PC the app uses and how it reaches it. */
@RunWith(GalririxTestRunner.class)
public class ConnectionStatusTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        AppDriver.backEnd.account(EMAIL).defaultHomeBase = AppDriver.homeBase.getUuid();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void onWifiTheHomeBaseIsFoundLocallyAndMobileDataIsWarnedAbout() {
        AppDriver.onWifi();
        Activity dashboard = AppDriver.signInToDashboard();

        View statusBar = dashboard.findViewById(R.id.status_bar);
        // Before any connectivity broadcast, the bar shows the PC's name but no connection.
        assertEquals(Arrays.asList("Home PC", "Not connected"), AppDriver.visibleTexts(statusBar));

        // the Wi-Fi connection comes back: the app looks for its PC and finds it on the local network
        network(ConnectivityManager.TYPE_WIFI);
        List<String> found = Arrays.asList("Home PC", "Local");
        assertTrue(String.valueOf(AppDriver.visibleTexts(statusBar)),
                AppDriver.waitFor(() -> AppDriver.visibleTexts(statusBar).equals(found)));
        assertEquals(R.drawable.icon_conn_local,
                shadowOf(((ImageView) dashboard.findViewById(R.id.connection_image)).getDrawable())
                        .getCreatedFromResId());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The ongoing notification is fetched by the id 3 it was posted under.
        Notification ongoing = shadowOf(notifications).getNotification(3);
        assertEquals("Home PC: Local", String.valueOf(ongoing.tickerText));
        // A set FLAG_ONGOING_EVENT bit marks the notification as ongoing, which the user cannot
        // dismiss.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // the phone leaves the Wi-Fi for mobile data: tapping the status bar warns about it
        network(ConnectivityManager.TYPE_MOBILE);
        // The app handles the mobile-data broadcast before the tap, so the dialog reflects the new
        // network.
        AppDriver.idle();
        statusBar.performClick();
        AppDriver.idle();
        assertEquals("The connection to Home PC may be slow, and large transfers may use much data.",
                AppDriver.alertText());
        assertEquals("Mobile data connection",
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
    }

    /** The device connects through that network, and the system tells the apps listening. */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Subtype 0 and available set to true; the type argument alone picks Wi-Fi or mobile data.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        // The active network is set before the broadcast, so a receiver that asks
        // ConnectivityManager gets the same info as the extra.
        shadowOf(cm).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }
}
