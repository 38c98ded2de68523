package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import com.galririx.ui.activities.DashboardActivity;
import com.galririx.ui.activities.FilesActivity;
import com.galririx.ui.activities.MainFolderActivity;
import java.awt.Color;
import java.io.File;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import unnamed.HomebasePagerAdapter;

/** J10: the home base's folders, listed after the sync, browsed down to a file and back up. */
@RunWith(GalririxTestRunner.class)
public class BrowseTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // a file and a picture last changed in June 2020
        new File(AppDriver.folder, "Trips/packing.txt").setLastModified(JUNE_2020);
        PhotoViewerTest.picture(new File(AppDriver.folder, "Trips/camp.jpg"), "jpg", Color.RED);
        new File(AppDriver.folder, "Trips/camp.jpg").setLastModified(JUNE_2020);
    }

    private static final long JUNE_2020 = 1592222400000L;

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void filesListsTheHomeBaseFolderDownToItsFilesAndBackGoesUp() {
        Activity dashboard = dashboard();
        AppDriver.click(dashboard, R.id.dashboard_files);
        Activity files = AppDriver.follow();
        ListView list = (ListView) files.findViewById(android.R.id.list);
        tap(list, AppDriver.folder.getName());
        tap(list, "Trips");
        // the row writes its transfer line, here the modification date, while it is drawn
        View packing = row(list, "packing.txt");
        packing.draw(new Canvas(Bitmap.createBitmap(packing.getWidth(), packing.getHeight(), Bitmap.Config.ARGB_8888)));
        String detail = text(packing, R.id.download_status_text);
        assertTrue(detail, detail.endsWith(", 2020"));
        assertEquals("Trips", text(files, R.id.screen_header_title));

        // Back goes up one level
        files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
        assertNotNull(row(list, "Trips"));
        assertEquals(AppDriver.folder.getName(), text(files, R.id.screen_header_title));

        // the Pictures Timeline tab groups the picture under the month it was taken
        AppDriver.click(dashboard, R.id.dashboard_pictures);
        MainFolderActivity pictures = AppDriver.follow();
        AppDriver.click(pictures, R.id.tab3);
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(pictures.mCurrentAbsListView).contains("June")));
    }

    /** Signed in, the home base chosen, on Wi-Fi: the Dashboard. */
    static Activity dashboard() {
        AppDriver.onWifi();
        Activity selectHomeBase = AppDriver.signIn(AppDriver.launchApp(), EMAIL, PASSWORD);
        // a free account marks its home base as the default one first (once: the back end keeps it)
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(selectHomeBase, R.id.select_as_default_button)
                || AppDriver.shown(selectHomeBase, R.id.select_hb_button)));
        // the user swipes to the page of the home base "Home PC"
        ViewPager pager = (ViewPager) selectHomeBase.findViewById(R.id.hb_list);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if ("Home PC".equals(((HomebasePagerAdapter) pager.getAdapter()).getPage(i).getName())) pager.setCurrentItem(i);
        }
        AppDriver.idle();
        if (AppDriver.shown(selectHomeBase, R.id.select_as_default_button)) {
            AppDriver.click(selectHomeBase, R.id.select_as_default_button);
            AppDriver.confirm();
        } else {
            AppDriver.click(selectHomeBase, R.id.select_hb_button);
        }
        Activity dashboard = AppDriver.follow();
        assertEquals(DashboardActivity.class, dashboard.getClass());
        AppDriver.networkUp();
        return dashboard;
    }

    /** Dashboard → Files. */
    static Activity openFiles() {
        AppDriver.click(dashboard(), R.id.dashboard_files);
        Activity files = AppDriver.follow();
        assertEquals(FilesActivity.class, files.getClass());
        return files;
    }

    /** The shown row of the list whose name starts with that text (folders add their count), waiting for it; or null. */
    static View row(AbsListView list, String name) {
        final View[] row = new View[1];
        AppDriver.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), name)) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** The user taps the row showing that name. */
    static void tap(AbsListView list, String name) {
        View row = row(list, name);
        assertNotNull("no row " + name, row);
        int at = list.getPositionForView(row);
        list.performItemClick(row, at, list.getAdapter().getItemId(at));
        AppDriver.idle();
    }

    /** The user picks the item with that title in the context menu showing. */
    static void contextItem(String title) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no context menu", menu);
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // the app sets an icon span and a space before each title
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()).trim())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no context item " + title);
    }

    /** Whether the view or one inside it shows a text starting with that one. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
