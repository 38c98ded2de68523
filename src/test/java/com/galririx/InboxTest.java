package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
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
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import unnamed.ByteFormatter;
import unnamed.ShareNotification;

/**
 * J19, J20: a share that another user (Carl, with a home base of his own) sent to the app's user shows in the
 * inbox, is marked read when opened and can be deleted; the message shows its attachment, which downloads intact
 * from Carl's home base, and Carl's back end hears of the download.
 */
@RunWith(GalririxTestRunner.class)
public class InboxTest {
    static final String CARL = "carl@example.com";
    private static final String CARL_PASSWORD = "carlpass1";

    static final String RECIPE = "two eggs, one cup of flour, a pinch of salt";
    static StandInHomeBase carlsHomeBase;

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        startCarl();
    }

    /** Carl: a second registered user, with a home base of his own holding recipe.txt. */
    static void startCarl() throws Exception {
        AppDriver.backEnd.register(CARL, ByteFormatter.encode(CARL_PASSWORD));
        File carlsFolder = Files.createTempDirectory("carls-homebase").toFile();
        Files.write(new File(carlsFolder, "recipe.txt").toPath(), RECIPE.getBytes(StandardCharsets.UTF_8));
        carlsHomeBase = StandInHomeBase.start(carlsFolder, 0);
        carlsHomeBase.addClient(CARL, ByteFormatter.encode(CARL_PASSWORD));
        carlsHomeBase.setShares(AppDriver.backEnd::sharedIds);
        AppDriver.backEnd.addHomeBase(CARL, "Carl's PC", carlsHomeBase.getUuid(), "127.0.0.1",
                carlsHomeBase.getPort(), carlsHomeBase.getDbVersion());
    }

    @AfterClass
    public static void stopServers() {
        if (carlsHomeBase != null) carlsHomeBase.stop();
        AppDriver.stopServers();
    }

    @Test
    public void shareFromAnotherUserIsListedMarkedReadWhenOpenedAndDeleted() {
        int messageId = shareFromCarl("for Sunday");
        InboxActivity inbox = openInbox();
        int row = rowOf(inbox, "for Sunday");
        AppDriver.idle();
        assertTrue(AppDriver.visibleTexts(list(inbox)).containsAll(Arrays.asList(CARL, "for Sunday")));
        assertEquals(inbox.getString(R.string.unread_message), text(inbox, R.id.unread_status));

        tap(inbox, row);
        Intent read = AppDriver.nextStarted();
        assertEquals(ReadMessageActivity.class.getName(), read.getComponent().getClassName());
        assertTrue(AppDriver.waitFor(() -> Boolean.TRUE.equals(carlsMessage(messageId).get("read"))));
        assertTrue(AppDriver.waitFor(() -> !AppDriver.shown(inbox, R.id.unread_status)));

        contextItem(inbox, rowOf(inbox, "for Sunday"), inbox.getString(R.string.menu_delete_message));
        assertTrue(AppDriver.waitFor(() -> Long.valueOf(3).equals(carlsMessage(messageId).get("change_type"))));
        assertTrue(AppDriver.waitFor(() -> list(inbox).getAdapter().getCount() == 0));
    }

    // ------------------------------------------------------------------------------------------------ helpers

    /** Carl shares recipe.txt (id 11 on his home base, its only file) with the app's user; returns its message id. */
    static int shareFromCarl(String comment) {
        Map<String, String> share = carl();
        share.put("type", "1");
        share.put("hbuuid", carlsHomeBase.getUuid());
        share.put("to", EMAIL);
        share.put("subject", "Galririx File Sharing");
        share.put("msg", comment);
        share.put("files", "[{\"id\":11,\"name\":\"recipe.txt\",\"size\":" + RECIPE.length() + "}]");
        Map<String, Object> reply = AppDriver.backEnd.call("/share", share);
        assertEquals(reply.toString(), "ok", reply.get("stat"));
        List<?> inbox = annsInbox();
        return ((Number) ((Map<?, ?>) inbox.get(inbox.size() - 1)).get("message_id")).intValue();
    }

    /** Carl's session parameters. */
    private static Map<String, String> carl() {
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
        Map<String, Object> session = AppDriver.backEnd.call("/login", login);
        Map<String, String> p = new TreeMap<>();
        p.put("uid", (String) session.get("uid"));
        p.put("sid", (String) session.get("sid"));
        p.put("lid", "0");
        return (List<?>) AppDriver.backEnd.call("/inbox", p).get("list");
    }

    private static Map<?, ?> carlsMessage(int messageId) {
        for (Object o : annsInbox()) {
            if (((Number) ((Map<?, ?>) o).get("message_id")).intValue() == messageId) return (Map<?, ?>) o;
        }
        throw new AssertionError("no message " + messageId);
    }

    /** Signed in, home base chosen, Dashboard → Shared with me. */
    static InboxActivity openInbox() {
        AppDriver.onWifi();
        Activity selectHomeBase = AppDriver.signIn(AppDriver.launchApp(), EMAIL, PASSWORD);
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(selectHomeBase, R.id.select_as_default_button)));
        AppDriver.click(selectHomeBase, R.id.select_as_default_button);
        AppDriver.confirm();
        Activity dashboard = AppDriver.follow();
        AppDriver.click(dashboard, R.id.dashboard_shared_with_me);
        Activity inbox = AppDriver.follow();
        assertEquals(InboxActivity.class, inbox.getClass());
        return (InboxActivity) inbox;
    }

    /** The inbox's list (the screen sets its layout anew when its tabs change). */
    static ListView list(Activity inbox) {
        return (ListView) inbox.findViewById(android.R.id.list);
    }

    /** The row whose message body is that text, once the list shows it. */
    static int rowOf(Activity inbox, String body) {
        final int[] at = {-1};
        assertTrue("no message " + body, AppDriver.waitFor(() -> {
            ListAdapter adapter = list(inbox).getAdapter();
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
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user long-presses a row and picks the context menu item with that title. */
    private static void contextItem(Activity activity, int row, String title) {
        AppDriver.idle();
        ListView list = list(activity);
        assertTrue(list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition())));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no context item " + title);
    }
}
