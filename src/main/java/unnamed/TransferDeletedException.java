/*
 * GalririxException subtype holding only a message. Callers catch it by type.
 */
package unnamed;

public final class TransferDeletedException extends GalririxException
{
    public TransferDeletedException(String message)
    {
        super(message);
    }
}
