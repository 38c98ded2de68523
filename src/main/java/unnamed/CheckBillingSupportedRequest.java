package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.galririx.business.purchasing.playstore.PlayStoreBillingService;

/**
 * This is our specific implementation of {@link BillingRequest} that requests if in-app
 * billing is supported for given API version.
 */
public final class CheckBillingSupportedRequest extends BillingRequest {

	private int apiVersion;
	private String itemType;

	public CheckBillingSupportedRequest(PlayStoreBillingService context, int apiVersion, String itemType) {
		super(context, -1);
		this.apiVersion = apiVersion;
		this.itemType = itemType;
	}

	@Override
	protected final long execute() throws RemoteException {
		Bundle request = createBundle("CHECK_BILLING_SUPPORTED", apiVersion);
		// ITEM_TYPE is omitted entirely when itemType is null.
		if(itemType != null) request.putString("ITEM_TYPE", itemType);
		Bundle result = PlayStoreBillingService.getMarketBillingService().sendBillingRequest(request);
		// billing is supported if the service answered RESULT_OK
		boolean billingSupported = result.getInt("RESPONSE_CODE") == BillingResponse.RESULT_OK.ordinal();
		if(BillingCallbacks.listener != null) {
			BillingCallbacks.listener.onBillingSupported(billingSupported, apiVersion);
		}
		// Always returns -1, since this request yields no request id.
		return -1L;
	}
}
