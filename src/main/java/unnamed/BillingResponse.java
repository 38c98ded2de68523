package unnamed;

/** The response codes returned by billing services. */
public enum BillingResponse {
    /**
     * Success
     */
    RESULT_OK,

    /**
     * User canceled
     */
    RESULT_USER_CANCELED,

    /**
     * The billing service is unavailable
     */
    RESULT_SERVICE_UNAVAILABLE,

    /**
     * Billing is unavailable
     */
    RESULT_BILLING_UNAVAILABLE,

    /**
     * Requested item is not available for purchase
     */
    RESULT_ITEM_UNAVAILABLE,

    /**
     * Developer error, such as invalid arguments provided to the API
     */
    RESULT_DEVELOPER_ERROR,

    /**
     * Error during the API action
     */
    RESULT_ERROR;

    /** Converts from an ordinal value to the Response code, or RESULT_ERROR if out of range */
    public static BillingResponse fromCode(int code) {
        // Codes map to declaration order, so reordering or inserting constants changes the
        // mapping. For example, 0 gives RESULT_OK, 6 gives RESULT_ERROR, and -1 or 7 also give
        // RESULT_ERROR.
        final BillingResponse[] values = values();
        return (code < 0 || code >= values.length) ? RESULT_ERROR
                : values[code];
    }
}
