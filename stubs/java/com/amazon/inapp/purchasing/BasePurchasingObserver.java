/*
 * Stand-in for the Amazon Appstore In-App Purchasing SDK (v1): com.amazon.inapp.purchasing.BasePurchasingObserver,
 * the base of the app's purchasing observer. PurchasingManager calls it back on the main thread.
 */
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * The SDK's onGetUserIdResponse and onPurchaseUpdatesResponse callbacks are missing from this
 * stub.
 */
public abstract class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	/** isSandboxMode: true when purchases go to the SDK's sandbox instead of the store. */
	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
}
