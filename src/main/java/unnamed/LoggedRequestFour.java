package unnamed;

public final class LoggedRequestFour extends GalririxException
{
    public LoggedRequestFour(String message)
    {
        super(message);
        Logger2.getInstance("Business." + this.getClass().getSimpleName());
    }
}
