/*
 * Throwable passed to DialogListener.onError, carrying the message given at construction.
 */
package unnamed;

/**
 * Encapsulation of Facebook errors.
 */
public final class FacebookError extends Throwable {

    public FacebookError(String message, int errorCode, String errorType) {
        super(message);
    }
}
