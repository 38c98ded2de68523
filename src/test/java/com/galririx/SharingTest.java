package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import com.galririx.ui.activities.SendMessageActivity;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import unnamed.ByteFormatter;
import unnamed.TransferItem;

/** The user shares a file from a folder with another registered user, who finds it in their inbox. */
@RunWith(GalririxTestRunner.class)
public class SharingTest {
    private static final String BOB = "bob@example.com";

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // The same encoded password is used again in inbox() to log in as this user, so the two
        // calls must stay the same.
        AppDriver.backEnd.register(BOB, ByteFormatter.encode("bobpass1"));
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void sharedFileReachesTheRecipientsInboxAndABadAddressIsRefused() {
        AppDriver.onWifi();
        Activity files = AppDriver.openFiles();
        AppDriver.choose(files, R.id.refresh);
        open(files, AppDriver.folder.getName());
        open(files, "Trips");
        // Share is chosen once before the file is picked and once after, and only the second
        // choice is followed to the send screen.
        AppDriver.choose(files, R.id.share);
        open(files, "packing.txt");
        AppDriver.choose(files, R.id.share);
        Activity send = AppDriver.follow();
        assertEquals(SendMessageActivity.class, send.getClass());
        assertTrue(AppDriver.visibleTexts(send.findViewById(R.id.shared_files)).contains("packing.txt"));

        // An address with no dot after the @, which the app refuses before anything is sent.
        AppDriver.type(send, R.id.recipient_editText, "bob@example");
        AppDriver.type(send, R.id.comment, "the list for the weekend");
        AppDriver.click(send, R.id.send_button);
        AppDriver.idle();
        assertEquals(send.getString(R.string.invalid_email), AppDriver.alertText());
        assertFalse(send.isFinishing());
        // Reading the inbox through the back end shows the refusal happened in the app, not at the
        // server.
        assertTrue(inbox(BOB).isEmpty());

        AppDriver.confirm();
        // The display-name form is accepted, and the address inside the angle brackets must be the
        // one the message reaches.
        AppDriver.type(send, R.id.recipient_editText, "Bob <" + BOB + ">");
        AppDriver.click(send, R.id.send_button);
        // Sending runs in the background, so the screen finishing is polled for before the toast
        // is read.
        assertTrue(AppDriver.waitFor(send::isFinishing));
        assertEquals(send.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());

        List<?> received = inbox(BOB);
        assertEquals(1, received.size());
        Map<?, ?> message = (Map<?, ?>) received.get(0);
        assertEquals(EMAIL, message.get("sender_email"));
        assertEquals("the list for the weekend", message.get("body"));
        Map<?, ?> attachment = (Map<?, ?>) ((List<?>) message.get("attachments")).get(0);
        assertEquals("packing.txt", attachment.get("name"));
        assertEquals(11L, ((Number) attachment.get("size")).longValue());
    }

    /** The recipient's inbox as the back end lists it to them. */
    private static List<?> inbox(String email) {
        // A TreeMap gives the request parameters a fixed, sorted order.
        Map<String, String> login = new TreeMap<>();
        login.put("cid", "Android-1.0");
        login.put("email", email);
        login.put("pass", ByteFormatter.encode("bobpass1"));
        // The uid and sid from the login answer identify the recipient's session for the inbox
        // request that follows.
        Map<String, Object> session = AppDriver.backEnd.call("/login", login);
        Map<String, String> ask = new TreeMap<>();
        ask.put("uid", (String) session.get("uid"));
        ask.put("sid", (String) session.get("sid"));
        ask.put("lid", "0");
        return (List<?>) AppDriver.backEnd.call("/inbox", ask).get("list");
    }

    /** The user taps the row of that name in the screen's list (waiting for it to show). */
    private static void open(Activity activity, String name) {
        AbsListView list = (AbsListView) activity.findViewById(android.R.id.list);
        // A one-element array carries the found index out of the lambda, which can only read
        // effectively final locals.
        final int[] at = {-1};
        // Waits until the adapter holds a row with that name. On failure, the message lists every
        // visible text on the screen.
        assertTrue("no row " + name + " in " + AppDriver.visibleTexts(activity.getWindow().getDecorView()), AppDriver.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Transfer items and file entries are matched by their own names, and any other
                // item by its string form.
                String text = item instanceof TransferItem ? ((TransferItem) item).getName() : String.valueOf(item);
                if (item instanceof unnamed.FileEntry) text = ((unnamed.FileEntry) item).getName();
                if (name.equals(text)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }));
        // Clicks with a row built fresh from the adapter at the found position, as a tap on it
        // would.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getAdapter().getItemId(at[0]));
        AppDriver.idle();
    }
}
