package unnamed;

/**
 * An exception indicating that a data error has occurred.
 */
public final class DataException extends Exception {

	/**
	 * Instantiates a new data exception.
	 */
	public DataException() {
	}

	/**
	 * Instantiates a new data exception. The message will be included in the
	 * stack trace.
	 *
	 * @param message
	 *            the err message
	 */
	public DataException(String message) {
		// The message is returned by getMessage(). No cause is kept.
		super(message);
	}

}
