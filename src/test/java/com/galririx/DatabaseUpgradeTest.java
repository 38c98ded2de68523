/*
 * Checks that a shared database left at schema version 7 survives the app's start. The test writes
 * the database under the name the app opens, gives it a home-base table without the later columns
 * and one home base, and stamps it version 7. It then closes it and launches the app. The app must
 * reach its welcome screen and still read that home base through its own data layer.
 */
package com.galririx;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import com.galririx.ui.activities.phone.WelcomeScreenPhoneActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import unnamed.DatabaseManager;

/** The app starts over the shared database an earlier version of it left, and keeps its home bases. */
@RunWith(GalririxTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void homeBasesKeptByVersion7AreUpgradedAtStart() {
        // the shared database as version 7 of the app left it, its home bases without the later columns
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("galririx_common", 0, null);
        // The other tables exist only as names with a single column; only the home bases are
        // checked.
        old.execSQL("CREATE TABLE messages (id INTEGER)");
        old.execSQL("CREATE TABLE attachments (id INTEGER)");
        old.execSQL("CREATE TABLE homebases (id TEXT NOT NULL, name TEXT NOT NULL, lip TEXT, lport INTEGER, eip TEXT,"
                + " eport INTEGER, rip TEXT, rport INTEGER, selected BOOLEAN, conn_type TEXT, owned BOOLEAN, tcp BOOLEAN,"
                + " dbversion TEXT, wallpaper TEXT, pctype INTEGER, PRIMARY KEY (\"id\"))");
        // Fifteen values, one per column in declared order: the row is selected and owned, and its
        // dbversion is the text '1'.
        old.execSQL("INSERT INTO homebases VALUES ('hb-7', 'Old PC', NULL, 0, NULL, 0, NULL, 0, 1, 'None', 1, 0, '1', NULL, 1)");
        old.setVersion(7);
        // Closing the handle before the launch makes the app open the file itself and act on the
        // stamped version.
        old.close();

        assertEquals(WelcomeScreenPhoneActivity.class, AppDriver.launchApp().getClass());
        assertEquals("Old PC", DatabaseManager.getHomebaseById("hb-7").getName());
    }
}
