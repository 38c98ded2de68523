package unnamed;

public final class SimpleRequest extends GalririxException
{
    public SimpleRequest(String message)
    {
        super(message);
    }
}
