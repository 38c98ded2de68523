/*
 * Exception carrying a caller-supplied message, which is passed unchanged to GalririxException.
 */
package unnamed;

public final class NoHomeBaseSelectedException extends GalririxException
{
    public NoHomeBaseSelectedException(String error)
    {
        super(error);
        Logger2.getInstance("Business." + this.getClass().getSimpleName());
    }
}
