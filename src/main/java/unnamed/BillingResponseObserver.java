/*
 * Abstract observer that the billing side calls back. Subclasses receive the results for billing
 * support, purchase state, purchase requests and restores. The base class keeps only the activity,
 * so that it can launch the store's buy page.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the billing service's answers for a purchase screen. Callbacks come on the thread that
 * delivered them; subclasses hand them to the screen's handler.
 */
public abstract class BillingResponseObserver {

	private final Activity activity;

	public BillingResponseObserver(Activity activity, Handler handler) {
		this.activity = activity;
	}

	public abstract void onBillingSupported(boolean supported, int apiVersion);

	public abstract void onPurchaseStateChange(PurchaseState state, String itemId, int quantity, long purchaseTime, String developerPayload, String purchaseToken);

	public abstract void onRequestPurchaseResponse(RequestPurchaseRequest request, BillingResponse response);

	public abstract void onRestoreTransactionsResponse(RestoreTransactionsRequest request, BillingResponse response);

	/**
	 * Starts the store's buy page from the screen.
	 */
	public void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// With zero flag masks, flag values and extra flags, the PendingIntent's IntentSender
			// is launched from this activity, with intent as its fill-in. A failed send is only
			// logged, so no callback reports it.
			activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e("PlayStoreBillingService", "error starting buy page", e);
		}
	}
}
