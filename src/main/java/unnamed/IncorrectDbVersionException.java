/*
 * GalririxException subclass that takes only a message and adds no fields.
 */
package unnamed;

public final class IncorrectDbVersionException extends GalririxException
{
    public IncorrectDbVersionException(String message)
    {
        super(message);
        Logger2.getInstance("Business." + this.getClass().getSimpleName());
    }
}
