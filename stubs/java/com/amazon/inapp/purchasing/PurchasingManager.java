/*
 * Stand-in for the Amazon Appstore In-App Purchasing SDK (v1): com.amazon.inapp.purchasing.PurchasingManager.
 * It answers unpaid: a registered observer hears that the SDK is available (not sandbox), and every
 * purchase request is answered FAILED without a receipt.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

public final class PurchasingManager {

	private static BasePurchasingObserver observer;
	private static int nextRequestId = 1;

	private PurchasingManager() {
	}

	public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				purchasingObserver.onSdkAvailable(false);
			}
		});
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		final String requestId = String.valueOf(nextRequestId++);
		final BasePurchasingObserver target = observer;
		if (target != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					target.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.FAILED, null));
				}
			});
		}
		return requestId;
	}
}
