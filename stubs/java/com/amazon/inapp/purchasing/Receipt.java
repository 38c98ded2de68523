/*
 * Stand-in for the Amazon Appstore In-App Purchasing SDK (v1): com.amazon.inapp.purchasing.Receipt,
 * the receipt of a successful purchase.
 */
package com.amazon.inapp.purchasing;

public final class Receipt {

	private final String sku;
	private final Item.ItemType itemType;
	private final String subscriptionPeriod;

	public Receipt(String sku, Item.ItemType itemType, String subscriptionPeriod) {
		this.sku = sku;
		this.itemType = itemType;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public String getSku() {
		return sku;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}

	public String getSubscriptionPeriod() {
		return subscriptionPeriod;
	}
}
