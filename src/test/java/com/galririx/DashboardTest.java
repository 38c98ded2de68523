/*
 * Checks where each Dashboard tile leads and how the app returns to the Dashboard. A table drives
 * one click per tile. For each click it reads the intent Robolectric recorded and checks its
 * target class and any expected extra. Then it opens Documents and taps the logo, and opens Shared
 * with me and picks Home from its menu; in both cases the screen should finish and the Dashboard
 * stay below. Last, the app is closed and launched again by sharing a file into it. With no
 * Dashboard left below, the logo restarts the app through MainActivity, which leads on to the
 * Dashboard.
 */
package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import com.galririx.ui.activities.DashboardActivity;
import com.galririx.ui.activities.FavoritesActivity;
import com.galririx.ui.activities.FilesActivity;
import com.galririx.ui.activities.InboxActivity;
import com.galririx.ui.activities.MainActivity;
import com.galririx.ui.activities.MainFolderActivity;
import com.galririx.ui.activities.MusicActivity;
import com.galririx.ui.activities.QueueActivity;
import com.galririx.ui.activities.RecentActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The Dashboard's tiles open their screens; the logo and Home lead back to it. */
@RunWith(GalririxTestRunner.class)
public class DashboardTest {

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
    public void tilesOpenTheirScreensAndLogoOrHomeReturnToTheDashboard() throws Exception {
        Activity dashboard = AppDriver.signInToDashboard();

        // Each row holds the tile id, the expected activity class, an extra key (null means no
        // extra is checked) and that extra's expected value. The three library tiles that share
        // MainFolderActivity differ in their LibIds value, 1, 2 or 4.
        Object[][] tiles = {
                {R.id.dashboard_documents, MainFolderActivity.class, "LibIds", 1},
                {R.id.dashboard_pictures, MainFolderActivity.class, "LibIds", 2},
                {R.id.dashboard_videos, MainFolderActivity.class, "LibIds", 4},
                {R.id.dashboard_music, MusicActivity.class, "LibIds", 8},
                {R.id.dashboard_files, FilesActivity.class, null, null},
                {R.id.dashboard_recent, RecentActivity.class, null, null},
                {R.id.dashboard_favorites, FavoritesActivity.class, null, null},
                {R.id.dashboard_queue, QueueActivity.class, null, null},
                {R.id.dashboard_shared_with_me, InboxActivity.class, "GetInbox", true},
        };
        for (Object[] tile : tiles) {
            int id = (Integer) tile[0];
            String name = dashboard.getResources().getResourceEntryName(id);
            // With a home base every tile is fully opaque at alpha 255. The message names the tile
            // by its resource entry name, for example "dashboard_music dimmed".
            assertEquals(name + " dimmed", 255, ((ImageView) dashboard.findViewById(id)).getImageAlpha());
            AppDriver.click(dashboard, id);
            // getNextStartedActivity removes the intent it returns, so each pass sees the intent
            // from its own click, with none left over from earlier ones.
            Intent opened = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(name, ((Class<?>) tile[1]).getName(), opened.getComponent().getClassName());
            if (tile[2] != null) assertEquals(name, tile[3], opened.getExtras().get((String) tile[2]));
        }
        // None of the tile clicks raised an alert.
        assertNull(AppDriver.alertText());

        // Documents, then the logo: back on the Dashboard, which stayed below
        AppDriver.click(dashboard, R.id.dashboard_documents);
        Activity documents = AppDriver.follow();
        AppDriver.click(documents, R.id.actionbar_logo);
        // The logo finishes Documents and starts nothing new, as the null intent on the next line
        // shows.
        AppDriver.idle();
        assertTrue(documents.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppDriver.gone(documents);

        // Shared with me, then Home in its menu
        AppDriver.click(dashboard, R.id.dashboard_shared_with_me);
        Activity inbox = AppDriver.follow();
        AppDriver.choose(inbox, R.id.home_menu);
        assertTrue(inbox.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Home in the inbox menu likewise finishes only the inbox, and the Dashboard below stays
        // alive.
        assertFalse(dashboard.isFinishing());

        // the app closed, then opened by sharing a file into it: no Dashboard below, the logo starts the app over
        AppDriver.closeApp();
        // A temporary UTF-8 text file serves as the shared stream for the launch below.
        File note = File.createTempFile("note", ".txt");
        Files.write(note.toPath(), "hello".getBytes("UTF-8"));
        AppDriver.launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(note))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A launch that carries a shared stream leads to Files, not to the Dashboard.
        Activity files = AppDriver.follow();
        assertEquals(FilesActivity.class, files.getClass());
        AppDriver.click(files, R.id.actionbar_logo);
        AppDriver.gone(files);
        // No Dashboard is left below Files, so the logo restarts the app through MainActivity, and
        // MainActivity then opens the Dashboard.
        Activity restart = AppDriver.follow();
        assertEquals(MainActivity.class, restart.getClass());
        assertEquals(DashboardActivity.class, AppDriver.follow().getClass());
    }
}
