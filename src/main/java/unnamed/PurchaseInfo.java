/*
 * Plain holder for one order's fields. Every field is public and can be changed later, and the
 * package-private constructor lets only code in this package create one.
 */
package unnamed;

/**
 * One order from a PURCHASE_STATE_CHANGED notification, as parsed by NonceManager.
 */
public final class PurchaseInfo {

	public PurchaseState state;
	/** null when the order carries no notification to confirm. */
	public String notificationId;
	public String itemId;
	public String orderId;
	public long purchaseTime;
	public String developerPayload;
	public String purchaseToken;

	/**
	 * Each value is stored as passed, with no checks, so any field except the primitive
	 * purchaseTime may be null.
	 */
	PurchaseInfo(PurchaseState state, String notificationId, String itemId, String orderId, long purchaseTime, String developerPayload, String purchaseToken) {
		this.state = state;
		this.notificationId = notificationId;
		this.itemId = itemId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
		this.purchaseToken = purchaseToken;
	}
}
