/*
 * Stand-in for the Amazon Appstore In-App Purchasing SDK (v1): com.amazon.inapp.purchasing.Receipt,
 * the receipt of a successful purchase. No purchase succeeds here, so nothing builds one.
 */
package com.amazon.inapp.purchasing;

public interface Receipt {

	String getSku();

	Item.ItemType getItemType();

	String getSubscriptionPeriod();
}
