package unnamed;

public final class SimpleRequestTwo extends GalririxException
{
    public SimpleRequestTwo(String message)
    {
        super(message);
    }
}
