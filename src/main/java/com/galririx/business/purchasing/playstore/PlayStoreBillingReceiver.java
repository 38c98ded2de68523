/*
 * Turns each billing broadcast into an explicit intent for PlayStoreBillingService, copying only
 * the extras the service reads. Unknown actions are logged and dropped.
 */
package com.galririx.business.purchasing.playstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the Play Store's in-app billing broadcasts and hands each to PlayStoreBillingService,
 * which handles them in onStart. IN_APP_NOTIFY becomes a GET_PURCHASE_INFORMATION request.
 */
public class PlayStoreBillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent serviceIntent;

		if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			// Keeps the broadcast's own action, so the service tells the cases apart by action
			// alone.
			serviceIntent = new Intent(action);
			serviceIntent.putExtra("inapp_signed_data", intent.getStringExtra("inapp_signed_data"));
			serviceIntent.putExtra("inapp_signature", intent.getStringExtra("inapp_signature"));
		} else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			serviceIntent = new Intent("com.galririx.purchasing.GET_PURCHASE_INFORMATION");
			serviceIntent.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			serviceIntent = new Intent(action);
			// A broadcast without these extras passes -1 for the request id and the response code.
			serviceIntent.putExtra("request_id", intent.getLongExtra("request_id", -1L));
			serviceIntent.putExtra("response_code", intent.getIntExtra("response_code", -1));
		} else {
			Log.w("PlayStoreBillingService", "unexpected action: " + action);
			return;
		}
		// setClass makes the intent explicit and keeps its action, so only the service gets it.
		serviceIntent.setClass(context, PlayStoreBillingService.class);
		context.startService(serviceIntent);
	}
}
