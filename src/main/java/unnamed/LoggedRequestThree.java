package unnamed;

public final class LoggedRequestThree extends GalririxException
{
    public LoggedRequestThree(String message)
    {
        super(message);
        Logger2.getInstance("Business." + this.getClass().getSimpleName());
    }
}
