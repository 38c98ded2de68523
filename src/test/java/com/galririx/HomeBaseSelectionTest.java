/*
 * Tests choosing a PC on a free account. The back end lists the home PC and an office PC, with the
 * home PC recorded as the account's default. The pager must show both, with a message naming the
 * default. The office PC's button reads "Upgrade" and starts the purchase screen for a result. A
 * laptop added afterwards appears after Refresh, and selecting the home PC opens the Dashboard
 * with its name in the status bar.
 */
package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.galririx.ui.activities.DashboardActivity;
import com.galririx.ui.activities.PurchaseActivity;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A free account picks among its PCs; only its default one opens, the others lead to the upgrade. */
@RunWith(GalririxTestRunner.class)
public class HomeBaseSelectionTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
        // a second PC on the account, which already chose "Home PC" as its default one
        AppDriver.backEnd.addHomeBase(EMAIL, "Office PC", "office-pc-uuid", "127.0.0.1", 9, "1");
        // This default is set on the back end before sign-in, so the app finds it already chosen.
        AppDriver.backEnd.account(EMAIL).defaultHomeBase = AppDriver.homeBase.getUuid();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void anotherPcOfAFreeAccountOpensTheUpgradeAndRefreshFindsANewPc() {
        Activity selectHomeBase = AppDriver.signIn(AppDriver.launchApp(), EMAIL, PASSWORD);
        ViewPager pager = selectHomeBase.findViewById(R.id.hb_list);
        // The list loads after sign-in, so the test waits for both pages.
        assertTrue(AppDriver.waitFor(() -> pager.getAdapter().getCount() == 2));
        AppDriver.idle();
        assertTrue(AppDriver.visibleTexts(selectHomeBase.findViewById(R.id.hb_message))
                .contains("Your free account connects to Home PC. Upgrade to Pro to use your other home bases."));

        View office = pageNamed(pager, "Office PC");
        TextView officeButton = office.findViewById(R.id.select_hb_button);
        assertEquals("Upgrade", officeButton.getText().toString());
        officeButton.performClick();
        // A purchase started for a result lets the selection screen learn the outcome; the literal
        // 103 is the request code the screen uses.
        ShadowActivity.IntentForResult upgrade = shadowOf(selectHomeBase).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class.getName(), upgrade.intent.getComponent().getClassName());
        assertEquals(103, upgrade.requestCode);
        // The selection screen stays open underneath the purchase screen.
        assertFalse(selectHomeBase.isFinishing());

        // the user installs the PC software on a laptop, then taps Refresh
        AppDriver.backEnd.addHomeBase(EMAIL, "Laptop", "laptop-uuid", "127.0.0.1", 9, "1");
        AppDriver.click(selectHomeBase, R.id.refresh_hb_button);
        assertTrue(AppDriver.waitFor(() -> pager.getAdapter().getCount() == 3));
        AppDriver.idle();
        // The dialog the refresh leaves behind must be closed once the new page is there.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Laptop", name(pageNamed(pager, "Laptop")));

        pageNamed(pager, "Home PC").findViewById(R.id.select_hb_button).performClick();
        Activity dashboard = AppDriver.follow();
        assertEquals(DashboardActivity.class, dashboard.getClass());
        List<String> status = AppDriver.visibleTexts(dashboard.findViewById(R.id.status_bar));
        // The first visible text of the status bar is the connected PC's name.
        assertEquals("Home PC", status.get(0));
    }

    private static String name(View page) {
        return ((TextView) page.findViewById(R.id.home_base_host_name)).getText().toString();
    }

    /** The user swipes the home-base pager until the page of that name shows; returns the page. */
    private static View pageNamed(ViewPager pager, String name) {
        // Each page is made current without animation, then laid out by idling. It is then found
        // by its tag, since the adapter tags a page with its position; a name not found on any
        // page fails the test.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            AppDriver.idle();
            View page = pager.findViewWithTag(i);
            if (name.equals(name(page))) return page;
        }
        throw new AssertionError("no page " + name);
    }
}
