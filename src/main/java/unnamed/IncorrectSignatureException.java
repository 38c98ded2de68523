/*
 * Thrown by P2PService when a home base reply signature differs from the one computed locally.
 */
package unnamed;

public final class IncorrectSignatureException extends GalririxException
{
    public IncorrectSignatureException(String message)
    {
        super(message);
        Logger2.getInstance("Business." + this.getClass().getSimpleName());
    }
}
