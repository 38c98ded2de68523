package unnamed;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Task executed locally.
 */
public final class LocalTaskService extends Service2
{
    private static Service2 instance;
    static
    {
        instance = new LocalTaskService();
    }

    public LocalTaskService()
    {
        String className = "Business.LocalTask.Service."
                + this.getClass().getSimpleName();
        Logger2.getInstance(className);
    }

    public static Service2 getInstance()
    {
        return instance;
    }

    @Override
    final void execute(Request request, Response response)
            throws InterruptedException, ExecutionException, JSONException
    {
        LocalTask task = (LocalTask) request;
        task.process();
    }
}
