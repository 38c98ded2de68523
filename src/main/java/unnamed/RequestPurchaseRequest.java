/*
 * Sends a REQUEST_PURCHASE billing request for one item, adding item type and developer payload
 * only when set. It passes the returned purchase PendingIntent to the registered listener to open
 * the buy page and forwards responses to that same listener; when no listener is registered, both
 * steps are skipped.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.galririx.business.purchasing.playstore.PlayStoreBillingService;

/**
 * This is our specific implementation of {@link BillingRequest} that requests the
 * purchase of an item.
 */
public final class RequestPurchaseRequest extends BillingRequest {

	private String itemId;
	private String developerPayload;
	private String itemType;
	/**
	 * Keeps the constructor's context; execute uses the static market billing service instead.
	 */
	private PlayStoreBillingService service;

	public RequestPurchaseRequest(PlayStoreBillingService context, String productId, String developerPayload, String itemType) {
		super(context, -1);
		service = context;
		itemId = productId;
		this.developerPayload = developerPayload;
		this.itemType = itemType;
	}

	@Override
	public final void onResponse(BillingResponse response) {
		if(BillingCallbacks.listener != null) {
			BillingCallbacks.listener.onRequestPurchaseResponse(this, response);
		}
	}

	@Override
	protected final long execute() throws RemoteException {
		Bundle request = createBundle("REQUEST_PURCHASE", AppPreferences.getGooglePlayApiVersion());
		request.putString("ITEM_ID", itemId);
		if(itemType != null) request.putString("ITEM_TYPE", itemType);
		if(developerPayload != null) {
			request.putString("DEVELOPER_PAYLOAD", developerPayload);
		}
		Bundle result = PlayStoreBillingService.getMarketBillingService().sendBillingRequest(request);
		PendingIntent pendingIntent = result.getParcelable("PURCHASE_INTENT");
		// Without a purchase intent there is nothing to launch, so -1 is returned and the request
		// ID is never read.
		if(pendingIntent == null) {
			Log.e("PlayStoreBillingService", "Error with requestPurchase");
			return -1L;
		}
		Intent intent = new Intent();
		if(BillingCallbacks.listener != null) {
			BillingCallbacks.listener.startBuyPageActivity(pendingIntent, intent);
		}
		return result.getLong("REQUEST_ID", -1);
	}
}
