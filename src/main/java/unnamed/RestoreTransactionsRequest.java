/*
 * Sends a RESTORE_TRANSACTIONS request with a newly generated nonce, lets the base class process
 * the result, and routes responses to the registered listener; the nonce is removed again if the
 * remote call fails.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.galririx.business.purchasing.playstore.PlayStoreBillingService;

/**
 * This is our specific implementation of {@link BillingRequest} that restores transactions.
 */
public final class RestoreTransactionsRequest extends BillingRequest {

	private long nonce;

	protected RestoreTransactionsRequest() {
		// Created with a null service context and version 0; the bundle's version comes from
		// AppPreferences instead.
		super(null, 0);
	}

	@Override
	protected final void onError(RemoteException e) {
		super.onError(e);
		NonceManager.removeNonce(nonce);
	}

	@Override
	public final void onResponse(BillingResponse response) {
		if(BillingCallbacks.listener != null) {
			BillingCallbacks.listener.onRestoreTransactionsResponse(this, response);
		}
	}

	@Override
	protected final long execute() throws RemoteException {
		nonce = NonceManager.generateNonce();
		Bundle request = createBundle("RESTORE_TRANSACTIONS", AppPreferences.getGooglePlayApiVersion());
		request.putLong("NONCE", nonce);
		Bundle result = PlayStoreBillingService.getMarketBillingService().sendBillingRequest(request);
		processResult(result);
		return result.getLong("REQUEST_ID", -1);
	}
}
