package com.galririx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import com.galririx.stubs.homebase.StandInHomeBase;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import unnamed.ByteFormatter;

/** From a file's actions, "Download to" another home base of the same user has that PC fetch the file. */
@RunWith(GalririxTestRunner.class)
public class DownloadToOtherHomeBaseTest {
    private static File officeFolder;
    private static StandInHomeBase office;

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // The office PC gets its own empty folder, so any packing.txt found there was fetched.
        officeFolder = Files.createTempDirectory("office").toFile();
        office = StandInHomeBase.start(officeFolder, 0);
        // The password is encoded the same way for the back end and the home bases, so the app's
        // credentials match here.
        office.addClient(AppDriver.EMAIL, ByteFormatter.encode(AppDriver.PASSWORD));
        // the office PC reaches the home PC as the app does, at the address the back end lists
        office.setPeers(uuid -> uuid.equals(AppDriver.homeBase.getUuid())
                ? new InetSocketAddress("127.0.0.1", AppDriver.homeBase.getPort()) : null);
        // Listing it under the app user's email puts "Office PC" among the targets of the file's
        // menu.
        AppDriver.backEnd.addHomeBase(AppDriver.EMAIL, "Office PC", office.getUuid(), "127.0.0.1", office.getPort(),
                office.getDbVersion());
    }

    @AfterClass
    public static void stopServers() {
        // The null check covers a class setup that failed before the office PC started.
        if (office != null) office.stop();
        AppDriver.stopServers();
    }

    /** The user leaves the app between the cases. */
    @After
    public void closeApp() {
        AppDriver.closeApp();
    }

    @Test
    public void fileIsFetchedByTheOtherHomeBaseWithAToast() throws Exception {
        Activity files = AppDriver.openFiles();
        ListView list = (ListView) files.findViewById(android.R.id.list);
        AppDriver.tap(list, AppDriver.folder.getName());
        AppDriver.tap(list, "Trips");
        AppDriver.tap(list, "packing.txt");
        AppDriver.contextItem(files.getString(R.string.download_to_lte, "Office PC"));
        // The start toast is checked without waiting, so it must show as soon as the item is
        // picked.
        assertTrue(ShadowToast.showedToast(files.getString(R.string.download_to_lte_request_start)));

        assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(
                files.getString(R.string.download_to_lte_request_success, "packing.txt"))));
        File fetched = new File(officeFolder, "packing.txt");
        assertTrue(AppDriver.waitFor(fetched::isFile));
        assertArrayEquals(Files.readAllBytes(new File(AppDriver.folder, "Trips/packing.txt").toPath()),
                Files.readAllBytes(fetched.toPath()));
    }

    @Test
    public void aHomeBaseThatCannotFetchTheFileGivesAFailureToast() throws Exception {
        // the office PC cannot reach the home PC
        office.setPeers(uuid -> null);
        try {
            Activity files = AppDriver.openFiles();
            ListView list = (ListView) files.findViewById(android.R.id.list);
            AppDriver.tap(list, AppDriver.folder.getName());
            AppDriver.tap(list, "Trips");
            AppDriver.tap(list, "packing.txt");
            AppDriver.contextItem(files.getString(R.string.download_to_lte, "Office PC"));

            assertTrue(AppDriver.waitFor(() -> ShadowToast.showedToast(
                    files.getString(R.string.download_to_lte_request_failed, "packing.txt"))));
            // Checked after the failure toast, so a success reported on the failed fetch would
            // show by then.
            assertFalse(ShadowToast.showedToast(files.getString(R.string.download_to_lte_request_success, "packing.txt")));
        } finally {
            // Case order is not fixed, so the working resolver is restored even when an assertion
            // above fails.
            office.setPeers(uuid -> uuid.equals(AppDriver.homeBase.getUuid())
                    ? new InetSocketAddress("127.0.0.1", AppDriver.homeBase.getPort()) : null);
        }
    }
}
