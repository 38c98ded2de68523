/*
 * Runs PlayStoreBillingService against a recording binder registered with the shadow application,
 * so binding to the billing intent hands the service that object. A first start asks for purchase
 * information for notification n1. The reply, built with the request's nonce, then carries two
 * orders, and a registered observer records which purchase state changes reach it. The test
 * expects only the cancelled order to be reported and only its notification to be confirmed.
 */
package com.galririx.business.purchasing.playstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.galririx.GalririxTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import unnamed.BillingCallbacks;
import unnamed.BillingResponse;
import unnamed.BillingResponseObserver;
import unnamed.MarketBillingStub;
import unnamed.PurchaseState;
import unnamed.RequestPurchaseRequest;
import unnamed.RestoreTransactionsRequest;

/** A purchase notification the store did not sign never reaches the purchase screen as PURCHASED. */
@RunWith(GalririxTestRunner.class)
public class PlayStoreBillingServiceTest {

    /** The store's side of the binder: records each request and answers RESULT_OK with a request id. */
    static class RecordingMarket extends MarketBillingStub {
        /**
         * Holds requests in the order the service sends them: index 0 is the information request
         * and index 1 the confirmation.
         */
        final List<Bundle> requests = new ArrayList<>();

        @Override
        public Bundle sendBillingRequest(Bundle request) {
            requests.add(request);
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            // The request id is the count after adding, so the first request gets 1 and the second
            // gets 2.
            result.putLong("REQUEST_ID", requests.size());
            return result;
        }

        @Override
        public IBinder asBinder() {
            // Returning itself lets the shadowed bind deliver this very object, so the service's
            // calls run in process.
            return this;
        }
    }

    @Test
    public void unsignedPurchaseIsDroppedAndOtherOrdersAreReportedAndConfirmed() {
        Application app = RuntimeEnvironment.getApplication();
        RecordingMarket market = new RecordingMarket();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "MarketBillingService"), market);
        final List<String> reported = new ArrayList<>();
        BillingCallbacks.register(new BillingResponseObserver(null, null) {
            public void onBillingSupported(boolean supported, int apiVersion) { }
            public void onPurchaseStateChange(PurchaseState state, String itemId, int quantity, long time, String payload, String token) {
                reported.add(state + " " + itemId);
            }
            public void onRequestPurchaseResponse(RequestPurchaseRequest request, BillingResponse response) { }
            public void onRestoreTransactionsResponse(RestoreTransactionsRequest request, BillingResponse response) { }
        });
        PlayStoreBillingService service = new PlayStoreBillingService();
        // The service is built directly instead of being started by the system, so setBaseContext
        // gives it the application as its context.
        service.setBaseContext(app);

        // IN_APP_NOTIFY as the billing receiver hands it on: the service binds and asks for the order.
        service.onStart(new Intent("com.galririx.purchasing.GET_PURCHASE_INFORMATION").putExtra("notification_id", "n1"), 1);
        // The main looper is idled before the first request is read, so the bind's callbacks have
        // run by then.
        shadowMainLooper().idle();
        Bundle ask = market.requests.get(0);
        assertEquals("GET_PURCHASE_INFORMATION", ask.getString("BILLING_REQUEST"));
        assertEquals(app.getPackageName(), ask.getString("PACKAGE_NAME"));
        assertArrayEquals(new String[] {"n1"}, ask.getStringArray("NOTIFY_IDS"));

        // The reply reuses the nonce from the service's own request. n1 has purchaseState 0 and n2
        // has purchaseState 1, which the observer sees as CANCELED.
        String orders = "{\"nonce\":" + ask.getLong("NONCE") + ",\"orders\":["
                + "{\"notificationId\":\"n1\",\"productId\":\"galririx.pro.subscription.1month\",\"purchaseTime\":1,\"purchaseState\":0},"
                + "{\"notificationId\":\"n2\",\"productId\":\"galririx.pro.subscription.1year\",\"purchaseTime\":1,\"purchaseState\":1}]}";
        service.onStart(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", orders).putExtra("inapp_signature", ""), 2);
        // Unregistering right after the second start keeps this observer from receiving callbacks
        // in later tests.
        BillingCallbacks.unregister();

        assertEquals(Arrays.asList("CANCELED galririx.pro.subscription.1year"), reported);
        Bundle confirm = market.requests.get(1);
        assertEquals("CONFIRM_NOTIFICATIONS", confirm.getString("BILLING_REQUEST"));
        assertArrayEquals(new String[] {"n2"}, confirm.getStringArray("NOTIFY_IDS"));
    }
}
