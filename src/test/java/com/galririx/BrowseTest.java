/*
 * Prepares the home base folder with a dated text file and a red JPEG. The test then opens the
 * Files screen from the dashboard, goes down into Trips, checks a row's date and the header title,
 * and presses Back to go up one level. Last, it checks that the Pictures timeline groups the
 * picture by month. Each step reads views of the activity that follow() returned, so the steps
 * must run in this order.
 */
package com.galririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import com.galririx.ui.activities.MainFolderActivity;
import java.awt.Color;
import java.io.File;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The home base's folders, listed after the sync, browsed down to a file and back up. */
@RunWith(GalririxTestRunner.class)
public class BrowseTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // a file and a picture last changed in June 2020
        new File(AppDriver.folder, "Trips/packing.txt").setLastModified(JUNE_2020);
        // The picture is written before its timestamp is set, because writing the file would move
        // its modification time.
        AppDriver.picture(new File(AppDriver.folder, "Trips/camp.jpg"), "jpg", Color.RED);
        new File(AppDriver.folder, "Trips/camp.jpg").setLastModified(JUNE_2020);
    }

    /**
     * Epoch milliseconds, the unit File.setLastModified takes.
     */
    private static final long JUNE_2020 = 1592222400000L;

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void filesListsTheHomeBaseFolderDownToItsFilesAndBackGoesUp() {
        Activity dashboard = AppDriver.dashboard();
        AppDriver.click(dashboard, R.id.dashboard_files);
        Activity files = AppDriver.follow();
        ListView list = (ListView) files.findViewById(android.R.id.list);
        // The list starts at the home base root, which is named after the folder, so that entry is
        // tapped before Trips.
        AppDriver.tap(list, AppDriver.folder.getName());
        AppDriver.tap(list, "Trips");
        // the row writes its transfer line, here the modification date, while it is drawn
        View packing = AppDriver.row(list, "packing.txt");
        // Drawing onto a bitmap of the row's own size runs its draw pass, and that pass fills in
        // the status text read next.
        packing.draw(new Canvas(Bitmap.createBitmap(packing.getWidth(), packing.getHeight(), Bitmap.Config.ARGB_8888)));
        String detail = AppDriver.text(packing, R.id.download_status_text);
        // The check looks at the year alone, so it holds whatever form the month and day take.
        assertTrue(detail, detail.endsWith(", 2020"));
        assertEquals("Trips", AppDriver.text(files, R.id.screen_header_title));

        // Back goes up one level
        files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Letting the Back navigation finish before the list is read again keeps the next row
        // lookup from seeing the old level.
        AppDriver.idle();
        assertNotNull(AppDriver.row(list, "Trips"));
        assertEquals(AppDriver.folder.getName(), AppDriver.text(files, R.id.screen_header_title));

        // the Pictures Timeline tab groups the picture under the month it was taken
        AppDriver.click(dashboard, R.id.dashboard_pictures);
        MainFolderActivity pictures = AppDriver.follow();
        AppDriver.click(pictures, R.id.tab3);
        // The timeline may fill in later, so the check polls the current list view until a "June"
        // label appears.
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(pictures.mCurrentAbsListView).contains("June")));
    }
}
