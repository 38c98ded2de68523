/*
 * Builds a GET_PURCHASE_INFORMATION billing request with a fresh nonce and the notification IDs,
 * sends it, and returns the request ID, or -1 if the result has none.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.galririx.business.purchasing.playstore.PlayStoreBillingService;

/**
 * This is our specific implementation of {@link BillingRequest} that gets purchase
 * information for a list of notification IDs.
 */
public final class GetPurchaseInfoRequest extends BillingRequest {

	private String[] notifyIds;
	/**
	 * Holds the nonce from the last execute call so onError can remove it again.
	 */
	private long nonce;

	public GetPurchaseInfoRequest(PlayStoreBillingService context, int apiVersion, String[] notifyIds) {
		super(context, apiVersion);
		this.notifyIds = notifyIds;
	}

	@Override
	protected final void onError(RemoteException e) {
		super.onError(e);
		// Removes the nonce generated in execute once the remote call has failed.
		NonceManager.removeNonce(nonce);
	}

	@Override
	protected final long execute() throws RemoteException {
		nonce = NonceManager.generateNonce();
		Bundle request = createBundle("GET_PURCHASE_INFORMATION", AppPreferences.getGooglePlayApiVersion());
		request.putLong("NONCE", nonce);
		request.putStringArray("NOTIFY_IDS", notifyIds);
		Bundle result = PlayStoreBillingService.getMarketBillingService().sendBillingRequest(request);
		processResult(result);
		return result.getLong("REQUEST_ID", -1);
	}
}
