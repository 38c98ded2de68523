/*
 * Binds to the Play Store market billing service, keeps the connected interface in a static field,
 * and acts on the intents delivered to onStart. Pending billing requests live in a static queue
 * and in a static map keyed by request id. Both are exposed through static getters, so other
 * classes reach the same instances. When the connection comes up, requests at the front of the
 * queue whose isReady() is true are removed, and the service is stopped with the highest start id
 * among them. Response-code intents go to the request stored under their id. Purchase-state
 * broadcasts are parsed, reported to a listener, and their notification ids confirmed.
 */
package com.galririx.business.purchasing.playstore;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import unnamed.BillingCallbacks;
import unnamed.BillingRequest;
import unnamed.BillingResponse;
import unnamed.CheckBillingSupportedRequest;
import unnamed.ConfirmNotificationsRequest;
import unnamed.GetPurchaseInfoRequest;
import unnamed.MarketBillingStub;
import unnamed.NonceManager;
import unnamed.PurchaseInfo;
import unnamed.PurchaseState;
import unnamed.RequestPurchaseRequest;
import unnamed.UpdateAccountRequest2;

/**
 * This class handles the communication between Galririx and the Android in app purchase (IAB) service
 *
 */
public class PlayStoreBillingService extends Service implements ServiceConnection {

	/**
	 * Static, so every instance shares one connection; it is null until onServiceConnected and
	 * again after a disconnect or clearBillingService.
	 */
	private static IMarketBillingService billingService = null;
	private static LinkedList pendingRequests = new LinkedList();
	private static HashMap pendingRequestsById = new HashMap();

	/**
	 * Binds explicitly to the billing service in the Play Store package, with this object as the
	 * connection callback; a refused bind or a SecurityException is logged and gives false.
	 */
	private boolean bind() {
		try {
			boolean bindResult = bindService(
					new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
					this, BIND_AUTO_CREATE);

			if (bindResult) {
				return true;
			} else {
				Log.e("PlayStoreBillingService", "Could not bind to service.");
			}
		} catch (SecurityException e) {
			Log.e("PlayStoreBillingService", "Security exception: " + e);
		}
		return false;
	}

	public final void unbind() {
		try {
			// unbindService throws IllegalArgumentException when this connection is not
			// registered; swallowing it lets unbind be called more than once.
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// This might happen if the service was disconnected
		}

	}

	/*
	 * In-app billing support methods
	 */

	public final void setBaseContext(Context base) {
		// Exposes the protected attachBaseContext so callers can give an instance the Context that
		// bindService needs.
		attachBaseContext(base);
	}

	/**
	 * Checks that the in-app billing service is available for the given type of request.
	 */
	public final boolean checkBillingSupported(int apiVersion, String packageName) {
		return new CheckBillingSupportedRequest(this, apiVersion, packageName).run();
	}

	/**
	 * Initiates a purchase operation.
	 */
	public final boolean requestPurchase(String itemId, String developerPayload, String packageName) {
		return new RequestPurchaseRequest(this, itemId, developerPayload, packageName).run();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder iservice) {

		this.billingService = MarketBillingStub.fromBinder(iservice);
		// Highest start id among removed requests; -1 means none were removed, so stopSelf is
		// skipped.
		int maxStartId = -1;
		while (true) {

			BillingRequest top = (BillingRequest)pendingRequests.peek();
			if (top == null) {
				// All pending requests have been handled
				if (maxStartId >= 0) {
					// stopSelf(int) only stops the service if this is the most recent start id, so
					// a later onStart keeps it running.
					stopSelf(maxStartId);
				}
				return;
			}

			// Only a run of ready requests at the head is removed; the first one that is not ready
			// ends the loop and stays queued. Example: ready (start 3), ready (start 5), not ready
			// gives two removals and maxStartId 5.
			if (top.isReady()) {
				pendingRequests.remove();
				if (maxStartId < top.getStartId()) {
					maxStartId = top.getStartId();
				}
			} else {
				break;
			}
		}

		bind();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w("PlayStoreBillingService", "Billing service disconnected");
		// Clearing the shared field makes getMarketBillingService return null until the next
		// connection.
		this.billingService = null;
	}

	public void onStart(Intent intent, int startId) {

		// A null intent carries no action and is ignored.
		if (intent != null) {

			String action = intent.getAction();

			if ("com.galririx.purchasing.CONFIRM_NOTIFICATION".equals(action)) {

				String[] notifyIds = intent.getStringArrayExtra("notification_id");
				confirmNotifications(startId, notifyIds);

			} else if ("com.galririx.purchasing.GET_PURCHASE_INFORMATION".equals(action)) {

				String notifyId = intent.getStringExtra("notification_id");
				String[] notifyIds = new String[] { notifyId };
				new GetPurchaseInfoRequest(this, startId, notifyIds).run();

			} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {

				String signedData = intent.getStringExtra("inapp_signed_data");
				String signature = intent.getStringExtra("inapp_signature");
				// A null result means nothing is reported or confirmed.
				ArrayList ags = NonceManager.parsePurchases(signedData, signature);

				if (ags != null) {

					ArrayList notifyIds = new ArrayList();
					Iterator msg = ags.iterator();

					while (msg.hasNext()) {
						PurchaseInfo ag = (PurchaseInfo)msg.next();

						if (ag.notificationId != null) {
							notifyIds.add(ag.notificationId);
						}

						PurchaseState state = ag.state;
						String productId = ag.itemId;
						String orderId = ag.orderId;
						long purchaseTime = ag.purchaseTime;
						String developerPayload = ag.developerPayload;
						String subscriptionId = ag.purchaseToken;

						if (BillingCallbacks.listener != null) {
							BillingCallbacks.listener.onPurchaseStateChange(state, productId, 0, purchaseTime, developerPayload, subscriptionId);
						}

						// Expired purchases also start an account update keyed by the purchase
						// token.
						if (state == PurchaseState.EXPIRED) {
							new UpdateAccountRequest2(subscriptionId).executeTaskAsync();
						}
					}

					// A confirmation is sent only when at least one purchase carried a
					// notification id.
					if (!notifyIds.isEmpty()) {
						String[] numId = (String[])notifyIds.toArray(new String[notifyIds.size()]);
						confirmNotifications(startId, numId);
					}
				}

			} else {

				if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {

					// A missing request_id reads as -1, and a missing response code falls back to
					// the ordinal of RESULT_ERROR.
					long reqId = intent.getLongExtra("request_id", -1L);
					BillingResponse response = BillingResponse.fromCode(intent.getIntExtra("response_code", BillingResponse.RESULT_ERROR.ordinal()));
					BillingRequest request = (BillingRequest)pendingRequestsById.get(Long.valueOf(reqId));
					if (request != null) {
						request.onResponse(response);
					}
					// The entry is removed whether or not a request was found, so each id is
					// dispatched at most once.
					pendingRequestsById.remove(Long.valueOf(reqId));
				}

			}
		}
	}


	private boolean confirmNotifications(int startId, String[] notifyIds) {
		return new ConfirmNotificationsRequest(this, startId, notifyIds).run();
	}

	public static boolean bindMarketService(PlayStoreBillingService marketBillingService) {
		return marketBillingService.bind();
	}

	public static LinkedList getPendingRequests() {
		return pendingRequests;
	}

	public static IMarketBillingService getMarketBillingService() {
		return billingService;
	}

	/**
	 * Clears the shared binder and always returns null.
	 */
	public static IMarketBillingService clearBillingService(IMarketBillingService billingService) {
		PlayStoreBillingService.billingService = null;
		return null;
	}

	public static HashMap getPendingRequestMap() {
		return pendingRequestsById;
	}
}
