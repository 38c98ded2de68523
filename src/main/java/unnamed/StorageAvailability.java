package unnamed;

/**
 * What is the actual storage availability after checking come caveat conditions.
 */
public enum StorageAvailability {
    /**
     * There is no space available for operation.
     */
    NO_SPACE_AVAILABLE,

    /**
     * There would be space available if the cache is cleared.
     */
    SPACE_AVAILABLE_IF_CLEAR_CACHE,

    /**
     * There is space available for operation.
     */
    SPACE_AVAILABLE,
}
