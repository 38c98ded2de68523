package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.galririx.stubs.StandInBackEnd;
import com.galririx.stubs.homebase.StandInHomeBase;
import com.galririx.ui.activities.InboxActivity;
import com.galririx.ui.activities.ReadMessageActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowStatFs;
import unnamed.ByteFormatter;
import unnamed.ResourceRecord;
import unnamed.ShareNotification;
import unnamed.StoragePaths;
import unnamed.TransferItem;

/**
 * A share that another user (Carl, with a home base of his own) sent to the app's user shows in the
 * inbox, is marked read when opened and can be deleted; the message shows its attachment, which downloads intact
 * from Carl's home base, and Carl's back end hears of the download.
 */
@RunWith(GalririxTestRunner.class)
public class InboxTest {
    static final String CARL = "carl@example.com";
    private static final String CARL_PASSWORD = "carlpass1";

    /**
     * 43 ASCII characters, so its length in chars equals the file's size in bytes, which both the
     * share's size and the download check use.
     */
    static final String RECIPE = "two eggs, one cup of flour, a pinch of salt";
    /**
     * Set by startCarl and stopped in stopServers; it is still null there if setup failed before
     * the home base started.
     */
    static StandInHomeBase carlsHomeBase;

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // Carl is added after startServers because his registration and home base go to the back
        // end it starts.
        startCarl();
    }

    /** Carl: a second registered user, with a home base of his own holding recipe.txt. */
    static void startCarl() throws Exception {
        // Carl is registered with his password encoded the same way every login in this class
        // sends it.
        AppDriver.backEnd.register(CARL, ByteFormatter.encode(CARL_PASSWORD));
        // A temporary folder stands for Carl's shared disk; recipe.txt is the only file written
        // into it.
        File carlsFolder = Files.createTempDirectory("carls-homebase").toFile();
        Files.write(new File(carlsFolder, "recipe.txt").toPath(), RECIPE.getBytes(StandardCharsets.UTF_8));
        carlsHomeBase = StandInHomeBase.start(carlsFolder, 0);
        carlsHomeBase.addClient(CARL, ByteFormatter.encode(CARL_PASSWORD));
        // Passed as a method reference, so the home base reads the back end's current shared ids
        // each time it asks, including shares made after this point.
        carlsHomeBase.setShares(AppDriver.backEnd::sharedIds);
        // Registers Carl's home base with the back end at the loopback address and the port it
        // got, so the app on the same machine can reach it.
        AppDriver.backEnd.addHomeBase(CARL, "Carl's PC", carlsHomeBase.getUuid(), "127.0.0.1",
                carlsHomeBase.getPort(), carlsHomeBase.getDbVersion());
    }

    /** The user leaves the app between the cases (the servers keep what they recorded). */
    @After
    public void closeApp() {
        AppDriver.closeApp();
    }

    @AfterClass
    public static void stopServers() {
        // Guarded because startCarl may have failed before the home base started.
        if (carlsHomeBase != null) carlsHomeBase.stop();
        AppDriver.stopServers();
    }

    @Test
    public void shareFromAnotherUserIsListedMarkedReadWhenOpenedAndDeleted() {
        // Each test sends its own share with a distinct comment, so earlier tests' messages do not
        // match the row lookup.
        int messageId = shareFromCarl("for Sunday");
        InboxActivity inbox = openInbox();
        int row = rowOf(inbox, "for Sunday");
        AppDriver.idle();
        assertTrue(AppDriver.visibleTexts(list(inbox)).containsAll(Arrays.asList(CARL, "for Sunday")));
        // The row index is a list position, while getChildAt takes an index among the views on
        // screen, so the first visible position is subtracted: position 4 with position 2 first on
        // screen is child 2.
        assertFramed(list(inbox), list(inbox).getChildAt(row - list(inbox).getFirstVisiblePosition()));
        // A newly shared message shows the unread text before it is opened.
        assertEquals(inbox.getString(R.string.unread_message), AppDriver.text(inbox, R.id.unread_status));

        tap(inbox, row);
        // The read screen is checked only as the started intent here; the opened state is checked
        // on the back end.
        Intent read = AppDriver.nextStarted();
        assertEquals(ReadMessageActivity.class.getName(), read.getComponent().getClassName());
        // Opening the message must mark it read on the back end, and the inbox must then drop the
        // unread mark.
        assertTrue(AppDriver.waitFor(() -> Boolean.TRUE.equals(carlsMessage(messageId).get("read"))));
        assertTrue(AppDriver.waitFor(() -> !AppDriver.shown(inbox, R.id.unread_status)));

        // The row is looked up again, since the list may have been rebuilt after the message was
        // read.
        contextItem(inbox, rowOf(inbox, "for Sunday"), inbox.getString(R.string.menu_delete_message));
        // The back end's record of the message must reach a change_type of 3, and the row must
        // then leave the list.
        assertTrue(AppDriver.waitFor(() -> Long.valueOf(3).equals(carlsMessage(messageId).get("change_type"))));
        assertTrue(AppDriver.waitFor(() -> !AppDriver.visibleTexts(list(inbox)).contains("for Sunday")));
    }

    @Test
    public void messageShowsItsAttachmentWhichDownloadsIntactFromTheSharersHomeBase() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted storage with 1048576 blocks, of which 524288 are free and available, so the
        // download has room to be written.
        ShadowStatFs.registerStats(StoragePaths.EXTERNAL_DIR, 1 << 20, 1 << 19, 1 << 19);
        shareFromCarl("the recipe you asked for");
        Activity inbox = openInbox();
        tap(inbox, rowOf(inbox, "the recipe you asked for"));
        Activity message = AppDriver.follow();
        assertEquals(ReadMessageActivity.class, message.getClass());
        assertEquals(CARL, AppDriver.text(message, R.id.emailFrom));
        // The subject and body are the ones shareFromCarl sent as subject and msg.
        assertEquals("Galririx File Sharing", AppDriver.text(message, R.id.emailSubject));
        assertEquals("the recipe you asked for", AppDriver.text(message, R.id.emailBody));
        // The single entry in the share's files list gives the header "1 file".
        assertEquals("1 file", AppDriver.text(message, R.id.attachments_header));

        ListView attachments = (ListView) message.findViewById(R.id.shared_files);
        // The attachment list's adapter holds TransferItem objects; the first is the only file
        // shared.
        TransferItem recipe = (TransferItem) attachments.getAdapter().getItem(0);
        assertEquals("recipe.txt", recipe.getName());
        AppDriver.idle();
        // a long press builds the attachment's menu (no download/stream choice for a text file)
        assertFalse(attachments.showContextMenuForChild(attachments.getChildAt(0)));
        // A tap on the attachment starts its download to the path the item reports.
        attachments.performItemClick(attachments.getAdapter().getView(0, null, attachments), 0, 0);
        File local = new File(recipe.getPath());
        // Waits until the local file reaches the recipe's 43 bytes before reading it, so a partly
        // written file is never compared.
        assertTrue(AppDriver.waitFor(() -> local.length() == RECIPE.length()));
        assertEquals(RECIPE, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // The item is also a ResourceRecord, and its passphrase finds the share on the back end.
        StandInBackEnd.Share share = AppDriver.backEnd.shareBySecret(((ResourceRecord) recipe).getPassphrase());
        // The app's download of file 11 must be reported to the share as a notification naming the
        // user's email.
        assertTrue(AppDriver.waitFor(() -> share.notifications.contains(EMAIL + " 11 downloaded")));
    }

    // ------------------------------------------------------------------------------------------------ helpers

    /** Carl shares recipe.txt (id 11 on his home base, its only file) with the app's user; returns its message id. */
    static int shareFromCarl(String comment) {
        // Every share is made in a new session of Carl's.
        Map<String, String> share = carl();
        share.put("type", "1");
        share.put("hbuuid", carlsHomeBase.getUuid());
        share.put("to", EMAIL);
        share.put("subject", "Galririx File Sharing");
        share.put("msg", comment);
        // The files list is JSON built by hand with id 11, the name and the size, here 43.
        share.put("files", "[{\"id\":11,\"name\":\"recipe.txt\",\"size\":" + RECIPE.length() + "}]");
        Map<String, Object> reply = AppDriver.backEnd.call("/share", share);
        // The reply itself is the failure message, so a refused share shows why.
        assertEquals(reply.toString(), "ok", reply.get("stat"));
        List<?> inbox = annsInbox();
        // The new message is taken as the last entry of the user's inbox on the back end.
        return ((Number) ((Map<?, ?>) inbox.get(inbox.size() - 1)).get("message_id")).intValue();
    }

    /** Carl's session parameters. */
    private static Map<String, String> carl() {
        // Logs Carl in directly on the back end and keeps only the uid and sid that later calls
        // need.
        Map<String, String> login = new TreeMap<>();
        login.put("cid", "Android-1.0");
        login.put("email", CARL);
        login.put("pass", ByteFormatter.encode(CARL_PASSWORD));
        Map<String, Object> session = AppDriver.backEnd.call("/login", login);
        Map<String, String> p = new TreeMap<>();
        p.put("uid", (String) session.get("uid"));
        p.put("sid", (String) session.get("sid"));
        return p;
    }

    /** The app user's inbox as the back end keeps it (every change since the start). */
    private static List<?> annsInbox() {
        Map<String, String> login = new TreeMap<>();
        login.put("cid", "Android-1.0");
        login.put("email", EMAIL);
        login.put("pass", ByteFormatter.encode(PASSWORD));
        // Logs in as the app's user directly on the back end, so the inbox is read without the
        // app; lid is sent as 0.
        Map<String, Object> session = AppDriver.backEnd.call("/login", login);
        Map<String, String> p = new TreeMap<>();
        p.put("uid", (String) session.get("uid"));
        p.put("sid", (String) session.get("sid"));
        p.put("lid", "0");
        return (List<?>) AppDriver.backEnd.call("/inbox", p).get("list");
    }

    private static Map<?, ?> carlsMessage(int messageId) {
        for (Object o : annsInbox()) {
            // The inbox is fetched anew on each call, so repeated polls in waitFor see the back
            // end's latest state.
            if (((Number) ((Map<?, ?>) o).get("message_id")).intValue() == messageId) return (Map<?, ?>) o;
        }
        // An id missing from the inbox fails with an AssertionError naming it.
        throw new AssertionError("no message " + messageId);
    }

    /** Signed in, home base chosen, Dashboard → Shared with me. */
    static InboxActivity openInbox() {
        // AppDriver.dashboard() provides the signed-in dashboard that the click starts from.
        AppDriver.click(AppDriver.dashboard(), R.id.dashboard_shared_with_me);
        Activity inbox = AppDriver.follow();
        assertEquals(InboxActivity.class, inbox.getClass());
        return (InboxActivity) inbox;
    }

    /** Drawing the list strokes a black frame the size of the message's row. */
    private static void assertFramed(ListView list, View row) {
        // A bitmap the list's own size gives the canvas somewhere to draw; the Robolectric shadow
        // records the drawn rectangles, which the loop reads back.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        list.draw(canvas);
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);
        for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) {
            ShadowCanvas.RectPaintHistoryEvent rect = drawn.getDrawnRect(i);
            // Only a black rectangle exactly the row's width and height counts; any other
            // rectangle drawn in the list is skipped.
            if (rect.paint.getColor() == Color.BLACK && rect.right - rect.left == row.getWidth() && rect.bottom - rect.top == row.getHeight()) {
                return;
            }
        }
        throw new AssertionError("the message's row has no frame");
    }

    /** The inbox's list (the screen sets its layout anew when its tabs change). */
    static ListView list(Activity inbox) {
        // Looked up on every call rather than kept, since a stored ListView could be one the
        // screen has since replaced.
        return (ListView) inbox.findViewById(android.R.id.list);
    }

    /** The row whose message body is that text, once the list shows it. */
    static int rowOf(Activity inbox, String body) {
        // A one-element array, because the lambda cannot assign a local variable; it stays -1 only
        // if waitFor gives up, and then the assertion fails first.
        final int[] at = {-1};
        assertTrue("no message " + body, AppDriver.waitFor(() -> {
            ListAdapter adapter = list(inbox).getAdapter();
            // The adapter may be null until the list is set up, which counts as not found yet and
            // lets waitFor try again.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (body.equals(((ShareNotification) adapter.getItem(i)).getBody())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return at[0];
    }

    /** The user taps a row of the list. */
    static void tap(Activity activity, int row) {
        ListView list = list(activity);
        // The position is passed as the item id too, and the adapter builds a new view for the row
        // rather than using the one on screen.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The user long-presses a row and picks the context menu item with that title. */
    private static void contextItem(Activity activity, int row, String title) {
        AppDriver.idle();
        ListView list = list(activity);
        // Must open a menu for the row's on-screen view; a false return fails before any item is
        // picked.
        assertTrue(list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition())));
        AppDriver.contextItem(title);
    }
}
