/*
 * GalririxException subclass built from a message only, for error responses.
 */
package unnamed;

public final class ErrorResponseException extends GalririxException
{
    public ErrorResponseException(String message)
    {
        super(message);
        Logger2.getInstance("Business." + this.getClass().getSimpleName());
    }
}
