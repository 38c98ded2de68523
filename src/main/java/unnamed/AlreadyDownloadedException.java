/*
 * Final GalririxException subclass that only passes its message to the superclass.
 */
package unnamed;

public final class AlreadyDownloadedException extends GalririxException
{
    public AlreadyDownloadedException(String message)
    {
        super(message);
    }
}
