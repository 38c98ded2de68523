/*
 * Signs in with an account the back end marks as an expired Pro plan and checks that the app stops
 * at the plan screen. Upgrade opens the purchase screen with the store's two options, and choosing
 * one starts the store's buy page. The store's answer reaches the app through its own started
 * services and leaves the account unpaid and the session expired. Continue free then downgrades
 * the plan on the back end and moves on to picking a home base.
 */
package com.galririx;

import static com.galririx.AppDriver.EMAIL;
import static com.galririx.AppDriver.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.webkit.WebView;
import com.galririx.state.GalririxApplication;
import com.galririx.stubs.StandInBackEnd;
import com.galririx.ui.activities.PurchaseActivity;
import com.galririx.ui.activities.phone.SelectAccountPlanPhoneActivity;
import com.galririx.ui.activities.phone.SelectHBPhoneActivity;
import java.util.Arrays;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import unnamed.AppPreferences;

/** An expired Pro account is held at the plan screen; buying through the store ends unpaid. */
@RunWith(GalririxTestRunner.class)
public class PlanAndPurchaseTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppDriver.stopServers();
    }

    @Test
    public void expiredProGetsPlanScreenWhereBuyingEndsUnpaidAndContinueFreeMovesOn() {
        StandInBackEnd.Account account = AppDriver.backEnd.account(EMAIL);
        // Plan 2 here, and 1 after Continue free as asserted below.
        account.planId = 2;
        account.planDescription = "Pro plan";
        // Epoch seconds ten days back: 10 * 86400 = 864000 s before now, so the subscription has
        // lapsed.
        account.expirationDate = System.currentTimeMillis() / 1000 - 10 * 86400;

        Activity plan = AppDriver.signIn(AppDriver.launchApp(), EMAIL, PASSWORD);
        assertEquals(SelectAccountPlanPhoneActivity.class, plan.getClass());
        // The whole screen's visible texts, in order, must be exactly the body and the two
        // buttons.
        assertEquals(Arrays.asList(plan.getString(R.string.pro_plan_expired_body), "Upgrade", "Continue free"),
                AppDriver.visibleTexts(plan.findViewById(R.id.upgrade_text).getRootView()));

        // Upgrade opens the purchase screen, which asks the device's store what it sells
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.joinPlayStore();
        AppDriver.click(plan, R.id.button_upgrade);
        Activity purchase = AppDriver.follow();
        assertEquals(PurchaseActivity.class, purchase.getClass());
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(purchase, R.id.purchase_option_1)));
        assertEquals(Arrays.asList("Monthly", "Yearly"),
                AppDriver.visibleTexts(purchase.findViewById(R.id.purchase_option_1).getRootView()));
        // The web view must have loaded the pricing address for an expired Pro account.
        assertEquals(purchase.getString(R.string.GALRIRIX_PRICING_PRO_EXPIRED),
                shadowOf((WebView) purchase.findViewById(R.id.purchase_webpage)).getLastLoadedUrl());

        // the store's buy page opens and is left without paying; its answer reaches the app, nothing marks the account paid
        AppDriver.click(purchase, R.id.purchase_option_1);
        // The click starts the store's buy-page intent, and no payment follows.
        assertEquals("com.android.vending.billing.BUY_PAGE", AppDriver.nextStarted().getAction());
        runStartedServices(app);
        // The purchase screen stays open, no account update is queued and the session still counts
        // as expired.
        assertFalse(purchase.isFinishing());
        assertNull(AppPreferences.getUpdateAccountRequest());
        assertTrue(GalririxApplication.getSessionInfo().isSubscriptionExpired());
        AppDriver.back(purchase);
        // Backing out hands the purchase screen's result to the plan screen, which must stay open.
        AppDriver.returnResult(purchase, plan);
        assertFalse(plan.isFinishing());

        // Continue free downgrades the account and moves on to the home base picker
        AppDriver.click(plan, R.id.button_continue);
        assertEquals(SelectHBPhoneActivity.class, AppDriver.follow().getClass());
        assertEquals(1, account.planId);
        assertTrue(GalririxApplication.getSessionInfo().plan.isFreePlan());
        assertFalse(GalririxApplication.getSessionInfo().isSubscriptionExpired());
    }

    /** The system runs the app's own services that were started, e.g. by the billing receiver with the store's answer. */
    private static void runStartedServices(Application app) {
        int run = 0;
        // Drains every recorded started-service intent; those with no explicit component, or aimed
        // at another package, are skipped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                try {
                    // Each service is built fresh from its class name by reflection, then created
                    // and started with start ids 1, 2, and so on.
                    Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class),
                            intent).create().startCommand(0, ++run);
                } catch (ClassNotFoundException e) {
                    // A component naming a class that cannot be loaded fails the test.
                    throw new AssertionError(e);
                }
            }
        }
        // At least one of the app's own services must have run, or the store's answer never
        // reached the app.
        assertTrue("the app started none of its services", run > 0);
        AppDriver.idle();
    }
}
