package unnamed;

/**
 * <p>
 * This exception signals that the current session has ended.
 */

public final class SessionExpiredException extends GalririxException
{
	public SessionExpiredException(final String message)
	{
		super(message);
	}
}
