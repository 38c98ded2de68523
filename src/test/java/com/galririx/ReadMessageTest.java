package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.InboxTest.CARL;
import static com.galririx.InboxTest.RECIPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import com.galririx.stubs.StandInBackEnd;
import com.galririx.ui.activities.ReadMessageActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import unnamed.ResourceRecord;
import unnamed.StoragePaths;
import unnamed.TransferItem;

/**
 * J20: a share message from another user (Carl, see InboxTest) shows who sent it, the comment and the attachment,
 * which downloads intact from Carl's home base; Carl's back end hears of the download.
 */
@RunWith(GalririxTestRunner.class)
public class ReadMessageTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        InboxTest.startCarl();
    }

    @AfterClass
    public static void stopServers() {
        InboxTest.stopServers();
    }

    @Test
    public void messageShowsItsAttachmentWhichDownloadsIntactFromTheSharersHomeBase() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(StoragePaths.EXTERNAL_DIR, 1 << 20, 1 << 19, 1 << 19);
        InboxTest.shareFromCarl("the recipe you asked for");
        Activity inbox = InboxTest.openInbox();
        InboxTest.tap(inbox, InboxTest.rowOf(inbox, "the recipe you asked for"));
        Activity message = AppDriver.follow();
        assertEquals(ReadMessageActivity.class, message.getClass());
        assertEquals(CARL, text(message, R.id.emailFrom));
        assertEquals("Galririx File Sharing", text(message, R.id.emailSubject));
        assertEquals("the recipe you asked for", text(message, R.id.emailBody));
        assertEquals("1 file", text(message, R.id.attachments_header));

        ListView attachments = (ListView) message.findViewById(R.id.shared_files);
        TransferItem recipe = (TransferItem) attachments.getAdapter().getItem(0);
        assertEquals("recipe.txt", recipe.getName());
        AppDriver.idle();
        // a long press builds the attachment's menu (no download/stream choice for a text file)
        assertFalse(attachments.showContextMenuForChild(attachments.getChildAt(0)));
        attachments.performItemClick(attachments.getAdapter().getView(0, null, attachments), 0, 0);
        File local = new File(recipe.getPath());
        assertTrue(AppDriver.waitFor(() -> local.length() == RECIPE.length()));
        assertEquals(RECIPE, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        StandInBackEnd.Share share = AppDriver.backEnd.shareBySecret(((ResourceRecord) recipe).getPassphrase2());
        assertTrue(AppDriver.waitFor(() -> share.notifications.contains(EMAIL + " 11 downloaded")));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
