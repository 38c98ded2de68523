package unnamed;

/**
 * Common type of the error codes a response can carry: ServerErrorCode from the home base and
 * UserErrorCode from the back end.
 */
public interface ErrorCode
{
    /**
     * Returns the numeric code as sent on the wire.
     */
    int getCode();
}
