/*
 * Stand-in for the Amazon Appstore In-App Purchasing SDK (v1): com.amazon.inapp.purchasing.PurchaseResponse,
 * the answer to a purchase request.
 */
package com.amazon.inapp.purchasing;

/**
 * The SDK's class also has getUserId and an ALREADY_ENTITLED status, both missing from this stub.
 */
public final class PurchaseResponse {

	public enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU
	}

	private final String requestId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	public PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.status = status;
		this.receipt = receipt;
	}

	public String getRequestId() {
		return requestId;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	/** null unless the purchase succeeded. */
	public Receipt getReceipt() {
		return receipt;
	}
}
