package unnamed;

public final class SimpleRequestThree extends GalririxException
{
    public SimpleRequestThree(String message)
    {
        super(message);
    }
}
