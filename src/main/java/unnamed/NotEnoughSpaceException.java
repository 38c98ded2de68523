package unnamed;

/**
 * <p/>
 * This exception signals that the client request is invalid.
 */

public final class NotEnoughSpaceException extends GalririxException
{
	public NotEnoughSpaceException(final String message)
	{
		super(message);
	}

}
