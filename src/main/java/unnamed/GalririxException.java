/*
 * Abstract unchecked base for the application's error exceptions; it only passes its message on to
 * RuntimeException.
 */
package unnamed;

/**
 * <p>
 * This exception represents any exception that can be thrown under normal execution in order to signal an error condition. 
 */

public abstract class GalririxException extends RuntimeException
{
	/**
	 * <p>
	 * Initialize instance with an exception message.
	 */
	public GalririxException(final String message)
	{
		super(message);
	}
}
