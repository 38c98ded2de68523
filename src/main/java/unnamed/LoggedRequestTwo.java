package unnamed;

public final class LoggedRequestTwo extends GalririxException
{
    public LoggedRequestTwo(String error)
    {
        super(error);
        Logger2.getInstance("Business." + this.getClass().getSimpleName());
    }
}
