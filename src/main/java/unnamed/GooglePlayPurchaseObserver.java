/*
 * Turns Google Play billing callbacks into messages on a PurchaseActivity: 13 after the billing
 * support check, 12 with a subscription bundle for a completed purchase, and 15 with toast text
 * for errors. The support check also saves the usable API version in AppPreferences.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.PurchaseActivity;

import java.util.Date;

public final class GooglePlayPurchaseObserver extends BillingResponseObserver
{
    final PurchaseActivity activity;

    public GooglePlayPurchaseObserver(PurchaseActivity activity1, Handler handler)
    {
        super(activity1, handler);
        activity = activity1;
    }

    public final void onBillingSupported(boolean flag, int i)
    {
        // When billing is unsupported at API version 2, the check is retried at version 1, and a
        // toast appears only if that call returns false; this branch changes no step and sends no
        // message 13.
        if (!flag && i == 2)
        {
            if (!activity.mBillingService.checkBillingSupported(1, null))
                activity.sendMessage(15, "In-App purchase not supported");
        } else
        {
            if (flag)
            {
                // On success the API version is saved, the purchase page for the current session
                // loads into the web view, and purchases are marked available; on failure -1 is
                // stored.
                AppPreferences.setGooglePlayApiVersion(i);
                activity.mWebView.loadUrl(activity.getUrlForWebView(GalririxApplication.getSessionInfo()));
                activity.mPurchaseAvailabilityCheckStep = PurchaseAvailabilityCheckStep.RESULT_AVAILABLE;
            } else
            {
                activity.mPurchaseAvailabilityCheckStep = PurchaseAvailabilityCheckStep.RESULT_NOT_AVAILABLE;
                AppPreferences.setGooglePlayApiVersion(-1);
            }
            activity.sendEmptyMessage(13);
        }
    }

    public final void onPurchaseStateChange(PurchaseState purchasestate, String s, int i, long l, String s1, String s2)
    {
        // Only the PURCHASED state leads to an upgrade; other states are ignored.
        if (purchasestate != PurchaseState.PURCHASED)
            return;
        Bundle bundle = new Bundle();
        int j;
        // Maps the SKU to period codes 1 to 4; an unknown SKU returns without sending anything.
        if ("galririx.pro.subscription.1month".equals(s))
            j = 1;
        else
        if ("galririx.pro.subscription.1year".equals(s))
            j = 2;
        else
        if ("galririx.pro.subscription.monthly".equals(s))
            j = 3;
        else
        if ("galririx.pro.subscription.yearly".equals(s))
            j = 4;
        else
            return;
        bundle.putInt("subscriptionPeriod", j);
        // Without a purchase token the local time is used; otherwise the time passed in as l is
        // used.
        if (s2 == null)
            bundle.putLong("subscriptionTimestamp", System.currentTimeMillis());
        else
            bundle.putLong("subscriptionTimestamp", l);
        bundle.putString("subscriptionDetails", (new StringBuilder("Google PlayStore purchase (")).append(ByteFormatter.dateFormat.format(new Date())).append(")").toString());
        bundle.putString("subscriptionUser", s);
        bundle.putString("purchaseToken", s2);
        // PurchaseMessageHandler case 12 reads this bundle, including purchaseToken.
        activity.sendMessage(12, bundle);
    }

    public final void onRequestPurchaseResponse(RequestPurchaseRequest requestpurchaserequest, BillingResponse billingresponse)
    {
        // Only RESULT_ERROR shows a toast; other responses are ignored here.
        if (billingresponse == BillingResponse.RESULT_ERROR)
            activity.sendMessage(15, activity.getString(com.galririx.R.string.playstore_purchase_error));
    }

    public final void onRestoreTransactionsResponse(RestoreTransactionsRequest restoretransactionsrequest, BillingResponse billingresponse)
    {
    }
}
