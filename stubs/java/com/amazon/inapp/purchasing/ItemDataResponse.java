/*
 * Stand-in for the Amazon Appstore In-App Purchasing SDK (v1): com.amazon.inapp.purchasing.ItemDataResponse,
 * the answer to an item data request. The stand-in never sends one, so nothing builds one.
 */
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * The SDK's ItemDataResponse also has getRequestId, which is absent here.
 */
public interface ItemDataResponse {

	enum ItemDataRequestStatus {
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED
	}

	ItemDataRequestStatus getItemDataRequestStatus();

	Set<String> getUnavailableSkus();

	Map<String, Item> getItemData();
}
