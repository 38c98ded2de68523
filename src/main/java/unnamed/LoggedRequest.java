package unnamed;

public final class LoggedRequest extends GalririxException
{
    public LoggedRequest(String message)
    {
        super(message);
        Logger2.getInstance("Business." + this.getClass().getSimpleName());
    }
}
