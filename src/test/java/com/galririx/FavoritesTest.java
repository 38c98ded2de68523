package com.galririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import com.galririx.stubs.homebase.StandInHomeBase;
import com.galririx.ui.activities.FavoritesActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import unnamed.ByteFormatter;

/**
 * The star on a file's row marks it a favorite on the home base and in Favorites, and unmarks it; when the home base
 * cannot be reached the star stays as it was.
 */
@RunWith(GalririxTestRunner.class)
public class FavoritesTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
    }

    /** The user leaves the app between the cases (the servers keep what they recorded). */
    @After
    public void closeApp() {
        AppDriver.closeApp();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void starMarksTheFileAFavoriteListedInFavoritesAndUnmarksIt() {
        Activity dashboard = AppDriver.dashboard();
        AppDriver.click(dashboard, R.id.dashboard_files);
        Activity files = AppDriver.follow();
        ListView list = (ListView) files.findViewById(android.R.id.list);
        AppDriver.tap(list, AppDriver.folder.getName());
        AppDriver.tap(list, "Trips");
        // The starting state matters: the later toggle must come from the tap, not from a favorite
        // left by another case.
        assertEquals(R.drawable.icon_fav_off, star(list, "packing.txt"));

        // the user taps the star: it turns on once the home base has recorded the favorite
        AppDriver.row(list, "packing.txt").findViewById(R.id.favorite_check).performClick();
        // The star changes only after the home base answers, so the test polls rather than
        // checking right after the click.
        assertTrue(AppDriver.waitFor(() -> star(list, "packing.txt") == R.drawable.icon_fav_on));
        // The home base records the favorite by its path relative to the shared folder.
        assertTrue(AppDriver.homeBase.isFavorite("Trips/packing.txt"));

        // Dashboard → Favorites lists it
        AppDriver.click(files, R.id.actionbar_logo);
        // Waiting until the Files screen is gone makes the Dashboard the foreground activity again
        // before its Favorites button is clicked.
        AppDriver.gone(files);
        AppDriver.click(dashboard, R.id.dashboard_favorites);
        Activity favorites = AppDriver.follow();
        assertEquals(FavoritesActivity.class, favorites.getClass());
        ListView favoriteList = (ListView) favorites.findViewById(android.R.id.list);
        assertEquals(R.drawable.icon_fav_on, star(favoriteList, "packing.txt"));

        // unmarked there, it leaves the home base's favorites and the list
        AppDriver.row(favoriteList, "packing.txt").findViewById(R.id.favorite_check).performClick();
        // Once the only favorite is removed, the screen shows its empty-list text, which the test
        // waits for.
        assertTrue(AppDriver.waitFor(() -> AppDriver.visibleTexts(favorites.getWindow().getDecorView())
                .contains(favorites.getString(R.string.no_favorites))));
        assertFalse(AppDriver.homeBase.isFavorite("Trips/packing.txt"));
    }

    @Test
    public void starStaysOffWithAMessageWhenTheHomeBaseIsSwitchedOff() throws Exception {
        Activity files = AppDriver.openFiles();
        ListView list = (ListView) files.findViewById(android.R.id.list);
        AppDriver.tap(list, AppDriver.folder.getName());
        AppDriver.tap(list, "Trips");
        // the PC is switched off: the star stays off, usable again, with a message
        int port = AppDriver.homeBase.getPort();
        // The port is read first so the restarted home base can take the same one.
        AppDriver.homeBase.stop();
        try {
            AppDriver.row(list, "packing.txt").findViewById(R.id.favorite_check).performClick();
            assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(
                    files.getString(R.string.resource_could_not_be_updated, "packing.txt"))));
            // Pending work runs before the star is read, so a late change to the icon or enabled
            // state would be seen.
            AppDriver.idle();
            assertEquals(R.drawable.icon_fav_off, star(list, "packing.txt"));
            // The star must accept a new tap after the failure.
            assertTrue(AppDriver.row(list, "packing.txt").findViewById(R.id.favorite_check).isEnabled());
        } finally {
            // and on again for the other case: the same folder on the same port gives the same uuid and ids
            AppDriver.homeBase = StandInHomeBase.start(AppDriver.folder, port);
            // The new instance knows no clients until the app's user is added again.
            AppDriver.homeBase.addClient(AppDriver.EMAIL, ByteFormatter.encode(AppDriver.PASSWORD));
        }
    }

    /** The drawable the star of the file's row shows. */
    static int star(ListView list, String name) {
        View row = AppDriver.row(list, name);
        assertNotNull("no row " + name, row);
        // The shadow reports the resource the drawable was built from, which is what the
        // R.drawable comparisons need.
        return shadowOf(((ImageView) row.findViewById(R.id.favorite_check)).getDrawable()).getCreatedFromResId();
    }
}
