/*
 * Subclasses supply execute(), which makes the remote call and returns its request id. The base
 * class routes each request through the service's static connection state. That state is the bound
 * binder, the queue of requests waiting for a binding, and the map from request id to request.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.galririx.business.purchasing.playstore.PlayStoreBillingService;

/**
 * A request to the in-app billing service. run() sends it at once when the service is bound;
 * otherwise it binds and queues the request, and the service sends it through isReady() once
 * connected. Requests that get a request id are kept in the pending map until the matching
 * RESPONSE_CODE arrives.
 */
public abstract class BillingRequest {

	private final PlayStoreBillingService service;
	/**
	 * The start id of the service command that created this request, returned by getStartId.
	 */
	private final int startId;

	public BillingRequest(PlayStoreBillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	public int getStartId() {
		return startId;
	}

	/**
	 * Returns false only when the request could neither be sent nor queued.
	 */
	public boolean run() {
		// If isReady hit a RemoteException, onError has already cleared the binder. This path then
		// binds again, and the request waits in the queue.
		if (isReady()) {
			return true;
		}
		if (PlayStoreBillingService.bindMarketService(service)) {
			PlayStoreBillingService.getPendingRequests().add(this);
			return true;
		}
		return false;
	}

	/**
	 * Sends the request if the billing service is bound. Returns true when it was sent.
	 */
	public boolean isReady() {
		if (PlayStoreBillingService.getMarketBillingService() != null) {
			try {
				long requestId = execute();
				// -1 means the service gives no later answer for this request.
				if (requestId >= 0) {
					PlayStoreBillingService.getPendingRequestMap().put(Long.valueOf(requestId), this);
				}
				return true;
			} catch (RemoteException e) {
				onError(e);
			}
		}
		return false;
	}

	protected abstract long execute() throws RemoteException;

	/**
	 * Called with the RESPONSE_CODE the service sends later for this request's id.
	 */
	public void onResponse(BillingResponse response) {
	}

	protected void onError(RemoteException e) {
		Log.w("PlayStoreBillingService", "remote billing service crashed");
		// The next request binds again.
		PlayStoreBillingService.clearBillingService(null);
	}

	/**
	 * Every request bundle carries these three keys; subclasses add their method-specific keys to
	 * it.
	 */
	protected Bundle createBundle(String method, int apiVersion) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", apiVersion);
		request.putString("PACKAGE_NAME", service.getPackageName());
		return request;
	}

	protected void processResult(Bundle result) {
		// Bundle.getInt returns 0 for a missing key, so a result without RESPONSE_CODE is read as
		// code 0.
		BillingResponse response = BillingResponse.fromCode(result.getInt("RESPONSE_CODE"));
		Log.i("PlayStoreBillingService", getClass().getSimpleName() + " received " + response);
	}
}
