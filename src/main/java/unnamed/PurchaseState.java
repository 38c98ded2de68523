package unnamed;

/**
 * Purchase states reported by the billing service.
 */
public enum PurchaseState {
	PURCHASED, CANCELED, REFUNDED, EXPIRED;
	public static PurchaseState fromIndex(int index) {
		final PurchaseState[] values = values();
		// Out-of-range indexes map to CANCELED; for example, -1 or 4.
		return (index >= 0 && index < values.length ? values[index] : CANCELED);
	}
}
