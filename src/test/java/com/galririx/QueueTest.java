/*
 * Tests the transfer queue with one finished and one pending download. The first file downloads to
 * completion, then the network is stalled so the second hangs. The app is closed and reopened
 * through the completion notification's tap intent, which passes through the dashboard to the
 * queue. There the bulk menu actions pause, resume, cancel and remove-downloaded are used in turn,
 * each checked by which actions the menu offers next. The phone reaches the home base only through
 * Relay, a loopback proxy the back end lists in place of the home base's own port, and the test
 * can stall it.
 */
package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import com.galririx.ui.activities.DashboardActivity;
import com.galririx.ui.activities.FilesActivity;
import com.galririx.ui.activities.QueueActivity;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The transfer queue, reached from a transfer notification, and its bulk actions. */
@RunWith(GalririxTestRunner.class)
public class QueueTest {
    /**
     * Shared by the whole class: created before the first test and closed after the last.
     */
    private static Relay network;

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // Files.write needs the served Trips folder to exist already; route.txt is the download
        // that will hang.
        Files.write(new File(AppDriver.folder, "Trips/route.txt").toPath(),
                "north by the lake".getBytes(StandardCharsets.UTF_8));
        // the phone reaches the PC across a network the test can stall
        network = new Relay(AppDriver.homeBase.getPort());
        AppDriver.backEnd.addHomeBase(EMAIL, "Home PC", AppDriver.homeBase.getUuid(), "127.0.0.1",
                network.server.getLocalPort(), AppDriver.homeBase.getDbVersion());
    }

    @AfterClass
    public static void stopServers() throws IOException {
        network.close();
        AppDriver.stopServers();
    }

    @Test
    public void notificationOpensTheQueueWhereTransfersArePausedResumedCancelledAndRemoved() throws IOException {
        Activity files = openFiles();
        AppDriver.tap(files, AppDriver.folder.getName());
        AppDriver.tap(files, "Trips");
        download(files, "packing.txt");
        // The first download must finish and post its notification before the network stalls.
        assertTrue(AppDriver.waitFor(() -> completionNotification() != null));
        // From here new connections are held, so route.txt's download starts but cannot progress.
        network.stall();
        download(files, "route.txt");

        // the user left the app; the "download completed" notification takes them to the queue
        AppDriver.closeApp();
        // Robolectric keeps the intent inside the PendingIntent; it is resolved to its activity
        // and launched as the system would on a tap.
        Intent tapped = shadowOf(completionNotification().contentIntent).getSavedIntent();
        ComponentName handler = tapped.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        AppDriver.launch(new Intent(tapped).setComponent(handler));
        // The dashboard comes first and then forwards to the queue.
        assertEquals(DashboardActivity.class, AppDriver.follow().getClass());
        Activity queue = AppDriver.follow();
        assertEquals(QueueActivity.class, queue.getClass());
        assertTrue(AppDriver.waitFor(() -> listed(queue, "packing.txt") && listed(queue, "route.txt")));

        // Order matters: offered lists ids in BULK's order, and each offers call is written in
        // that order.
        assertEquals(offers(R.id.mi_pause_all, R.id.mi_cancel_all, R.id.mi_remove_downloaded), offered(queue));
        AppDriver.choose(queue, R.id.mi_pause_all);
        // Pausing swaps resume in for pause.
        assertTrue(AppDriver.waitFor(() -> offers(R.id.mi_resume_all, R.id.mi_cancel_all, R.id.mi_remove_downloaded)
                .equals(offered(queue))));
        AppDriver.choose(queue, R.id.mi_resume_all);
        assertTrue(AppDriver.waitFor(() -> offers(R.id.mi_pause_all, R.id.mi_cancel_all, R.id.mi_remove_downloaded)
                .equals(offered(queue))));
        AppDriver.choose(queue, R.id.mi_cancel_all);
        // Once everything is cancelled, cancel is no longer offered.
        assertTrue(AppDriver.waitFor(() -> !offered(queue).contains(R.id.mi_cancel_all)));
        AppDriver.choose(queue, R.id.mi_remove_downloaded);
        // Removing downloaded entries drops the finished packing.txt but leaves the cancelled
        // route.txt listed.
        assertTrue(AppDriver.waitFor(() -> !listed(queue, "packing.txt") && listed(queue, "route.txt")));
        // the downloaded copy stays on the phone
        assertEquals("tent, stove", new String(Files.readAllBytes(onDevice("packing.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    /** Where the app keeps a download from the home base's Trips folder. */
    private static File onDevice(String name) {
        return new File(Environment.getExternalStorageDirectory(),
                "Sharebox/" + EMAIL + "/" + AppDriver.folder.getName() + "/Trips/" + name);
    }

    private static Notification completionNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    /** A phone with storage to spare, on Wi-Fi, signed in, home base chosen, Dashboard → Files. */
    private static Activity openFiles() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage gets 1048576 blocks with 524288 free and available, so the app has room
        // to download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        return AppDriver.openFiles();
    }

    /** The user taps a file and picks "Download" in the menu that comes up. */
    private static void download(Activity files, String name) {
        AppDriver.tap(files, name);
        AppDriver.contextItem(files.getString(R.string.download));
    }

    private static boolean listed(Activity activity, String name) {
        return AppDriver.shows(activity.findViewById(android.R.id.list), name);
    }

    /**
     * The order here fixes the order of offered's list.
     */
    private static final int[] BULK = {R.id.mi_pause_all, R.id.mi_resume_all, R.id.mi_cancel_all,
            R.id.mi_remove_downloaded};

    private static List<Integer> offers(Integer... ids) {
        return Arrays.asList(ids);
    }

    /** The bulk actions the queue's menu offers. */
    private static List<Integer> offered(Activity queue) {
        Menu menu = AppDriver.menu(queue);
        List<Integer> shown = new ArrayList<>();
        for (int id : BULK) {
            // findItem must find each id; a menu lacking one throws on isVisible.
            if (menu.findItem(id).isVisible()) shown.add(id);
        }
        return shown;
    }

    /**
     * The network between the phone and the PC: passes each connection through to the home base, or, while stalled,
     * takes new connections and lets nothing through.
     */
    private static final class Relay {
        /**
         * Bound to loopback on port 0, so the system picks a free port, read back with
         * getLocalPort.
         */
        final ServerSocket server;
        /**
         * volatile because stall writes it on the test thread and the accept thread reads it.
         */
        private volatile boolean stalled;
        /**
         * The accept thread adds while close iterates; close holds the list's lock, as iterating a
         * synchronized list requires.
         */
        private final List<Socket> held = Collections.synchronizedList(new ArrayList<>());

        Relay(int port) throws IOException {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(() -> {
                // The loop ends when close shuts the server socket: the blocked accept throws, and
                // isClosed is then true.
                while (!server.isClosed()) {
                    try {
                        Socket phone = server.accept();
                        // Stalled connections are accepted and kept open with nothing read or
                        // written, so the phone waits rather than failing to connect.
                        if (stalled) {
                            held.add(phone);
                        } else {
                            // Each phone connection gets its own connection to the home base and
                            // two pumps, one per direction.
                            Socket pc = new Socket("127.0.0.1", port);
                            pipe(phone, pc);
                            pipe(pc, phone);
                        }
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
            // Daemon threads do not keep the JVM alive after the tests.
            accept.setDaemon(true);
            accept.start();
        }

        /**
         * There is no way back: the relay stays stalled until closed.
         */
        void stall() {
            stalled = true;
        }

        void close() throws IOException {
            // Closing the server stops new connections; the held sockets are closed here, while
            // piped pairs close when either side does.
            server.close();
            synchronized (held) {
                for (Socket s : held) s.close();
            }
        }

        private static void pipe(Socket from, Socket to) {
            Thread t = new Thread(() -> {
                try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of stream; each chunk of up to 8192 bytes is
                    // forwarded as soon as it is read.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // the other side closed
                } finally {
                    // Closing both sockets when one direction ends makes the opposite pump's read
                    // or write fail, so both threads finish.
                    try {
                        from.close();
                        to.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }
    }
}
