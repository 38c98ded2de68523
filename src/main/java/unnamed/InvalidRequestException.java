package unnamed;

/**
 * <p/>
 * This exception signals that the client request is invalid.
 */

public final class InvalidRequestException extends GalririxException
{
	public InvalidRequestException(final String message)
	{
		super(message);
	}

}
