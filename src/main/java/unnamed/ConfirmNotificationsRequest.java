/*
 * Sends a CONFIRM_NOTIFICATIONS billing request carrying notification IDs, lets the base class
 * process the result bundle, and returns the service's request ID, or -1 when the bundle has none.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.galririx.business.purchasing.playstore.PlayStoreBillingService;

/**
 * This is our specific implementation of {@link BillingRequest} that confirms notifications.
 */
public final class ConfirmNotificationsRequest extends BillingRequest {

	private String[] notifyIds;

	public ConfirmNotificationsRequest(PlayStoreBillingService context, int apiVersion, String[] notifyIds) {
		super(context, apiVersion);
		this.notifyIds = notifyIds;
	}

	@Override
	protected final long execute() throws RemoteException {
		// The bundle's API version comes from AppPreferences, not from the apiVersion passed to
		// the constructor.
		Bundle request = createBundle("CONFIRM_NOTIFICATIONS", AppPreferences.getGooglePlayApiVersion());
		request.putStringArray("NOTIFY_IDS", notifyIds);
		Bundle result = PlayStoreBillingService.getMarketBillingService().sendBillingRequest(request);
		processResult(result);
		return result.getLong("REQUEST_ID", -1);
	}
}
