/*
 * Unchecked error that HomeBaseResponse throws when an error frame reports an unknown client.
 */
package unnamed;

/**
 * <p>
 * This exception signals that the client is unknown.
 */

public final class UnknownClientException extends GalririxException
{
	public UnknownClientException(final String message)
	{
		super(message);
		Logger2.getInstance("Business." + getClass().getSimpleName());
	}
}
