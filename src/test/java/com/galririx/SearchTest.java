package com.galririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.galririx.ui.activities.SearchDisplayActivity;
import com.galririx.ui.activities.SearchResultsDialog;
import com.galririx.ui.activities.SelectLibraryToSearchActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A search finds file names in the app's own list and, in Documents on a home base that offers it, the home base's
 * content search; the other libraries and a home base without content search give names only.
 */
@RunWith(GalririxTestRunner.class)
@Config(shadows = SearchTest.SystemSearchUi.class)
public class SearchTest {

    /**
     * The system's search box, which Robolectric cannot show (it has no searchable info): it keeps what the screen
     * asked the search to carry, for the search intent the system then sends to the app's searchable screen.
     */
    @Implements(SearchManager.class)
    public static class SystemSearchUi {
        static boolean opened;
        static Bundle appData;

        @Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
                Bundle appSearchData, boolean globalSearch) {
            opened = true;
            appData = appSearchData;
        }
    }

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        Files.write(new File(AppDriver.folder, "Trips/stove-manual.txt").toPath(),
                "light it outside".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void closeApp() {
        AppDriver.closeApp();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void searchFindsNamesHereAndContentsOnTheHomeBase() {
        Activity dashboard = AppDriver.dashboard();
        waitForSync();
        // from the Dashboard the search asks which library to search
        Activity picker = search(dashboard, "stove");
        assertEquals(SelectLibraryToSearchActivity.class, picker.getClass());
        ListView libraries = (ListView) picker.findViewById(android.R.id.list);
        AppDriver.tap(libraries, picker.getString(R.string.dashboard_documents));
        Activity results = AppDriver.follow();
        assertEquals(SearchResultsDialog.class, results.getClass());
        ListView groups = (ListView) results.findViewById(R.id.results_list);
        assertEquals("1", count(groups, results.getString(R.string.name_results)));
        // the home base finds the word in packing.txt and the name
        assertTrue(AppDriver.waitFor(() -> "2".equals(count(groups, results.getString(R.string.content_results)))));

        AppDriver.tap(groups, results.getString(R.string.name_results));
        Activity names = AppDriver.follow();
        assertEquals(SearchDisplayActivity.class, names.getClass());
        assertNotNull(AppDriver.row((ListView) names.findViewById(android.R.id.list), "stove-manual.txt"));

        AppDriver.tap(groups, results.getString(R.string.content_results));
        Activity contents = AppDriver.follow();
        ListView found = (ListView) contents.findViewById(android.R.id.list);
        assertNotNull(AppDriver.row(found, "packing.txt"));
        assertNotNull(AppDriver.row(found, "stove-manual.txt"));
    }

    @Test
    public void contentSearchIsForDocumentsOnly() {
        Activity dashboard = AppDriver.dashboard();
        AppDriver.click(dashboard, R.id.dashboard_pictures);
        Activity pictures = AppDriver.follow();
        waitForSync();
        // a library's search carries the library and goes straight to its results
        search(pictures, "stove");
        Activity results = AppDriver.follow();
        assertEquals(SearchResultsDialog.class, results.getClass());
        assertEquals(List.of(results.getString(R.string.name_results)), groupNames(results));
    }

    @Test
    public void aHomeBaseWithoutContentSearchGivesNamesOnly() {
        // a home base whose features lack content search (1): folder sharing (8) only
        AppDriver.backEnd.addHomeBase(AppDriver.EMAIL, "Home PC", AppDriver.homeBase.getUuid(), "127.0.0.1",
                AppDriver.homeBase.getPort(), AppDriver.homeBase.getDbVersion()).features = 8;
        try {
            Activity dashboard = AppDriver.dashboard();
            AppDriver.click(dashboard, R.id.dashboard_documents);
            Activity documents = AppDriver.follow();
            waitForSync();
            search(documents, "stove");
            Activity results = AppDriver.follow();
            assertEquals(List.of(results.getString(R.string.name_results)), groupNames(results));
        } finally {
            AppDriver.backEnd.addHomeBase(AppDriver.EMAIL, "Home PC", AppDriver.homeBase.getUuid(), "127.0.0.1",
                    AppDriver.homeBase.getPort(), AppDriver.homeBase.getDbVersion());
        }
    }

    @Test
    public void searchDataWithoutALibraryAsksForOne() {
        AppDriver.dashboard();
        Activity picker = AppDriver.launch(searchIntent("stove").putExtra(SearchManager.APP_DATA, new Bundle()));
        assertFalse(picker.isFinishing());
        AppDriver.tap((ListView) picker.findViewById(android.R.id.list), picker.getString(R.string.dashboard_music));
        assertEquals(8, AppDriver.nextStarted().getIntExtra("LibIds", -1));
    }

    @Test
    public void aNewSearchWhileTheLibrariesAreListedSearchesItsWords() {
        AppDriver.dashboard();
        ActivityController<SelectLibraryToSearchActivity> picker =
                Robolectric.buildActivity(SelectLibraryToSearchActivity.class, searchIntent("stove")).setup();
        try {
            picker.newIntent(searchIntent("tent"));
            assertEquals(picker.get().getString(R.string.where_to_search, "tent"), picker.get().getTitle().toString());
            AppDriver.tap((ListView) picker.get().findViewById(android.R.id.list),
                    picker.get().getString(R.string.dashboard_documents));
            assertEquals("tent", AppDriver.nextStarted().getStringExtra(SearchManager.QUERY));
        } finally {
            picker.pause().stop().destroy();
        }
    }

    /** The first sync has brought the home base's files into the app. */
    private static void waitForSync() {
        assertTrue(AppDriver.waitFor(() -> unnamed.AppPreferences.getHbSyncPosition() > 0));
        AppDriver.idle();
    }

    /** The user presses the search button, types the words and submits: the system starts the app's searchable screen. */
    private static Activity search(Activity screen, String words) {
        SystemSearchUi.opened = false;
        AppDriver.click(screen, R.id.actionbar_button_2);
        assertTrue("no search box", SystemSearchUi.opened);
        Intent intent = searchIntent(words);
        if (SystemSearchUi.appData != null) intent.putExtra(SearchManager.APP_DATA, SystemSearchUi.appData);
        return AppDriver.launch(intent);
    }

    /** The search intent the system sends to the app's searchable screen for these words. */
    private static Intent searchIntent(String words) {
        return new Intent(Intent.ACTION_SEARCH)
                .setClass(RuntimeEnvironment.getApplication(), SelectLibraryToSearchActivity.class)
                .putExtra(SearchManager.QUERY, words);
    }

    /** The result count shown on a group's row, or null while it is loading. */
    private static String count(ListView groups, String name) {
        View row = AppDriver.row(groups, name);
        assertNotNull("no group " + name, row);
        TextView status = (TextView) row.findViewById(R.id.results_status);
        return status.isShown() ? status.getText().toString() : null;
    }

    private static List<String> groupNames(Activity results) {
        ListView groups = (ListView) results.findViewById(R.id.results_list);
        AppDriver.idle();
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < groups.getChildCount(); i++) {
            names.add(((TextView) groups.getChildAt(i).findViewById(R.id.result_row)).getText().toString());
        }
        return names;
    }
}
