/*
 * GalririxException subtype holding only a message, passed straight to the parent.
 */
package unnamed;

/**
 * <p>
 * This exception signals that the current session has ended.
 */

public final class TransferPausedException extends GalririxException
{
	public TransferPausedException(final String message)
	{
		super(message);
	}
}
