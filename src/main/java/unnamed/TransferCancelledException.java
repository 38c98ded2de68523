/*
 * GalririxException subtype that carries only a message. Callers tell it apart by its type.
 */
package unnamed;

/**
 * <p>
 * Access to resource was denied.
 */
public final class TransferCancelledException extends GalririxException
{
	/**
	 * <p>
	 * Initialize instance with an exception message.
	 */
	public TransferCancelledException(final String message)
	{
		super(message);
	}
}
