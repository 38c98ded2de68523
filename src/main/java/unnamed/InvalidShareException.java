/*
 * GalririxException subclass that carries only a message, with no extra state.
 */
package unnamed;

public final class InvalidShareException extends GalririxException
{
    public InvalidShareException(String message)
    {
        super(message);
    }
}
