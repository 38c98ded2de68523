/*
 * Throwable thrown by RequestUtil.parseResponse for failure responses; both constructors pass only
 * the message to Throwable.
 */
package unnamed;

/**
 * Encapsulation of Facebook errors.
 */
public final class RequestException extends Throwable {

	
    public RequestException (final String m) {
        super(m);
    }

    public RequestException (String message, String errorType, int code) {
    	super (message);
    }

}
