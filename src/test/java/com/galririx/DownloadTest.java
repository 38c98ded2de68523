/*
 * Drives the app through the home base's folder to a file of just over 4 MiB and checks two
 * outcomes. The device's storage is faked per case through StatFs. With 2 GiB free, the file
 * downloads, opens in a viewer, and matches the served bytes. With 64 MiB free, the download is
 * refused with a toast, and nothing is started or stored. Both cases share the servers started
 * once for the class, and the app is closed after each case.
 */
package com.galririx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import unnamed.StoragePaths;

/**
 * A file of the home base, tapped in its folder, downloads intact into the app's storage and opens in a viewer;
 * a file over 3 MiB that would eat into the space the app keeps free is refused.
 */
@RunWith(GalririxTestRunner.class)
// the app's storage folder is fixed once per JVM (StoragePaths), so the refusal runs before the download fills it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest {
    /**
     * The bytes served as Trips/atlas.pdf, kept so the downloaded copy can be compared byte for
     * byte.
     */
    private static byte[] atlas;

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // over the 3 MiB up to which the app downloads without checking the free space
        atlas = new byte[4 * 1024 * 1024 + 17];
        // A fixed seed writes the same 4,194,321 bytes on every run, 17 more than 4 MiB.
        new Random(11).nextBytes(atlas);
        // The file is put in the home base's folder before any case opens the app, so the listing
        // already shows it.
        Files.write(new File(AppDriver.folder, "Trips/atlas.pdf").toPath(), atlas);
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
    public void tappedFileDownloadsIntactAndOpensInAViewer() throws Exception {
        // the device's storage: mounted, 4 GiB with half of it free
        device(1 << 19);
        Activity files = openAtlas();
        AppDriver.contextItem(files.getString(R.string.menu_open));
        // A file not yet on the device must be downloaded before opening, so the app asks first.
        assertEquals(files.getString(R.string.should_download_resource_and_open), AppDriver.alertText());
        AppDriver.confirm();

        // The viewer's intent is the evidence that the download finished.
        Intent viewer = AppDriver.nextStarted();
        assertNotNull("nothing opened the file", viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File local = new File(viewer.getData().getPath());
        // Canonical paths resolve links and relative parts before the prefix check, so the file
        // must really lie under the app's storage folder.
        assertTrue(local.getCanonicalPath().startsWith(new File(StoragePaths.GALRIRIX_DIR).getCanonicalPath()));
        assertArrayEquals(atlas, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void bigFileIsRefusedWhenItWouldEatIntoTheSpaceKeptFree() throws Exception {
        // 64 MiB free of 4 GiB, below the share of the storage the app leaves free
        device(1 << 14);
        Activity files = openAtlas();
        AppDriver.contextItem(files.getString(R.string.download));

        // The refusal arrives as a toast after the space check, so the test waits for it rather
        // than reading it at once.
        assertTrue(AppDriver.waitFor(() -> files.getString(R.string.not_enough_space_goto_settings)
                .equals(ShadowToast.getTextOfLatestToast())));
        // Letting queued work run first means a viewer started late would still be caught by the
        // next check.
        AppDriver.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // The walk is closed by try-with-resources; it searches the whole storage tree, not only
        // the expected subfolder.
        try (Stream<Path> stored = Files.walk(new File(StoragePaths.EXTERNAL_DIR).toPath())) {
            // An empty atlas.pdf is tolerated; only a file holding data counts as stored.
            assertFalse(stored.anyMatch(p -> p.endsWith("atlas.pdf") && p.toFile().length() > 0));
        }
    }

    /** A device with mounted storage of 4 GiB, that many 4 KiB blocks of it free. */
    private static void device(int freeBlocks) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The block count is 1 << 20, so 1,048,576 blocks of 4 KiB give 4 GiB. 1 << 19 free blocks
        // give 2 GiB, and 1 << 14 give 64 MiB.
        ShadowStatFs.registerStats(StoragePaths.EXTERNAL_DIR, 1 << 20, freeBlocks, freeBlocks);
    }

    /** Files → the home base's folder → Trips → a tap on atlas.pdf, not on the device yet: its actions show. */
    private static Activity openAtlas() {
        Activity files = AppDriver.openFiles();
        ListView list = (ListView) files.findViewById(android.R.id.list);
        AppDriver.tap(list, AppDriver.folder.getName());
        AppDriver.tap(list, "Trips");
        AppDriver.tap(list, "atlas.pdf");
        return files;
    }
}
