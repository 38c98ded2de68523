/*
 * Stand-in for the Play Store's in-app billing service (bound through
 * "com.android.vending.billing.MarketBillingService.BIND"). It answers unpaid: billing is supported,
 * a purchase request gets a buy page, and the buy page ends cancelled, so no purchase reaches the
 * PURCHASED state. No order is ever sent.
 *
 * Under Robolectric bindService reaches it only where it is registered as the host would: the start and the
 * purchase test call AppDriver.joinPlayStore().
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

public class MarketBillingService extends Binder implements IMarketBillingService {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;

	private final Context context;
	private long nextRequestId = 1;

	public MarketBillingService(Context context) {
		this.context = context;
		attachInterface(this, "com.android.vending.billing.IMarketBillingService");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public synchronized Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", RESULT_OK);
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			return result;
		}
		long requestId = nextRequestId++;
		result.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(method)) {
			// The buy page opens and is left without paying.
			Intent buyPage = new Intent("com.android.vending.billing.BUY_PAGE");
			result.putParcelable("PURCHASE_INTENT",
					PendingIntent.getActivity(context, 0, buyPage, PendingIntent.FLAG_IMMUTABLE));
			respond(request.getString("PACKAGE_NAME"), requestId, RESULT_USER_CANCELED);
		} else {
			respond(request.getString("PACKAGE_NAME"), requestId, RESULT_OK);
		}
		return result;
	}

	private void respond(String packageName, long requestId, int responseCode) {
		Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
		intent.setPackage(packageName);
		intent.putExtra("request_id", requestId);
		intent.putExtra("response_code", responseCode);
		context.sendBroadcast(intent);
	}
}
