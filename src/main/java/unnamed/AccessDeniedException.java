package unnamed;

/**
 * <p>
 * Access to resource was denied.
 */
public final class AccessDeniedException extends GalririxException
{
	/**
	 * <p>
	 * Initialize instance with an exception message.
	 */
	public AccessDeniedException(final String message)
	{
		super(message);
	}
}
