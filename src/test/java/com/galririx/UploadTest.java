/*
 * Drives uploads through the UI against the running servers, which start once for the class and
 * stop after it. A file written to external storage is uploaded into Trips through the folder's
 * upload menu. Two shares then arrive as ACTION_SEND intents: one is refused, and one is placed in
 * a folder the user browses to. Each upload is checked by waiting for the file under
 * AppDriver.folder to reach the same length and then comparing its bytes, since the copy finishes
 * after the UI step returns.
 */
package com.galririx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.AbsListView;
import com.galririx.ui.activities.DashboardActivity;
import com.galririx.ui.activities.FilesActivity;
import com.galririx.ui.activities.GallerySelectionActivity;
import com.galririx.ui.activities.MainActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Files on the phone, picked in the app or shared from another app, land in a folder of the home base. */
@RunWith(GalririxTestRunner.class)
public class UploadTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void filesPickedInTheAppOrSharedFromAnotherAppLandInTheChosenFolder() throws Exception {
        // Upload menu in a folder → file browser → the file on the phone
        byte[] notes = onPhone("notes.bin");
        Activity files = AppDriver.openFiles();
        AppDriver.tap(files, AppDriver.folder.getName());
        AppDriver.tap(files, "Trips");
        // off the network the app refuses to start an upload
        ConnectivityManager cm = (ConnectivityManager) files.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the test expects the no-internet
        // toast and no started activity; AppDriver.onWifi() restores a connection before the
        // retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppDriver.choose(files, R.id.upload);
        assertEquals(files.getString(R.string.upload_no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(files.getApplication()).peekNextStartedActivity());
        AppDriver.onWifi();
        AppDriver.choose(files, R.id.upload);
        Activity gallery = AppDriver.follow();
        assertEquals(GallerySelectionActivity.class, gallery.getClass());
        AppDriver.click(gallery, R.id.file_gallery);
        Activity browser = AppDriver.follow();
        AppDriver.tap(browser, "notes.bin");
        // The picked file travels back through two screens: the browser's result goes to the
        // gallery chooser, and the chooser's result goes to the folder screen that starts the
        // upload.
        AppDriver.returnResult(browser, gallery);
        AppDriver.returnResult(gallery, files);

        assertLanded(notes, "Trips/notes.bin");
        assertTrue(ShadowToast.showedToast(files.getString(R.string.start_upload, "notes.bin")));
        String uploaded = files.getString(R.string.file_uploaded, "notes.bin");
        // The finished-upload toast and the new list row come later than the start toast, so both
        // are polled with waitFor instead of being asserted at once.
        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(uploaded)));
        AbsListView list = (AbsListView) files.findViewById(android.R.id.list);
        assertTrue(AppDriver.waitFor(() -> AppDriver.row(list, "notes.bin") != null));
        AppDriver.closeApp();

        // the app's own private files shared to it are refused
        File account = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir,
                "shared_prefs/account.xml");
        Activity refused = share(Uri.fromFile(account));
        assertEquals(DashboardActivity.class, refused.getClass());
        assertEquals(refused.getResources().getQuantityText(R.plurals.error_sharing_with_galririx, 1).toString(),
                ShadowToast.getTextOfLatestToast());
        AppDriver.closeApp();

        // A photo shared from the gallery app goes to the folder the user selects
        byte[] beach = onPhone("beach.jpg");
        Activity target = share(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "beach.jpg")));
        assertEquals(FilesActivity.class, target.getClass());
        // until a folder is open the user is told to pick one
        assertTrue(AppDriver.shown(target, R.id.footer_buttons_info_bar_row));
        assertFalse(AppDriver.shown(target, R.id.select_folder_button));
        AppDriver.tap(target, AppDriver.folder.getName());
        AppDriver.tap(target, "Trips");
        assertFalse(AppDriver.shown(target, R.id.footer_buttons_info_bar_row));
        AppDriver.click(target, R.id.select_folder_button);
        assertLanded(beach, "Trips/beach.jpg");
        assertTrue(ShadowToast.showedToast(target.getString(R.string.start_upload_multiple, 1)));
    }

    private static void assertLanded(byte[] bytes, String path) throws Exception {
        File landed = new File(AppDriver.folder, path);
        // The length is polled first because the file may still be growing, so the byte comparison
        // runs only once the sizes match.
        assertTrue(AppDriver.waitFor(() -> landed.length() == bytes.length));
        assertArrayEquals(bytes, Files.readAllBytes(landed.toPath()));
    }

    /** A file of random bytes on the phone's storage. */
    private static byte[] onPhone(String name) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 200 KiB is 204800 bytes. Seeding Random with the name length makes the content
        // repeatable; notes.bin and beach.jpg both have 9 characters, so both files hold the same
        // bytes.
        byte[] bytes = new byte[200 * 1024];
        new Random(name.length()).nextBytes(bytes);
        Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), bytes);
        return bytes;
    }

    /** Another app shares the file with "Share → Galririx": the screen the app opens for it. */
    private static Activity share(Uri file) {
        // Every share here uses the MIME type image/jpeg, including the XML file. resolveActivity
        // must pick MainActivity, and the intent is then launched with that component set
        // explicitly.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, file);
        ComponentName handler = send.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(MainActivity.class.getName(), handler.getClassName());
        AppDriver.launch(send.setComponent(handler));
        return AppDriver.follow();
    }
}
