/*
 * Stand-in for the Amazon Appstore In-App Purchasing SDK (v1): com.amazon.inapp.purchasing.Item,
 * one product of an item data response. The stand-in never sends item data, so nothing builds one.
 */
package com.amazon.inapp.purchasing;

public interface Item {

	enum ItemType {
		/**
		 * This stub has only CONSUMABLE; the SDK also has ENTITLED and SUBSCRIPTION.
		 */
		CONSUMABLE
	}

	String getSku();

	ItemType getItemType();

	String getPrice();

	String getTitle();

	String getDescription();
}
