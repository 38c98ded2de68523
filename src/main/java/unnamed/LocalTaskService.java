/*
 * Runs requests that are local tasks by calling their process method directly inside execute; the
 * response argument is not used.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * Task executed locally.
 */
public final class LocalTaskService extends RequestService
{
    private static RequestService instance;
    static
    {
        // Built in a static block, so one shared instance exists as soon as the class loads,
        // although the public constructor allows more.
        instance = new LocalTaskService();
    }

    public LocalTaskService()
    {
        String className = "Business.LocalTask.Service."
                + this.getClass().getSimpleName();
        Logger2.getInstance(className);
    }

    public static RequestService getInstance()
    {
        return instance;
    }

    @Override
    final void execute(Request request, Response response)
            throws InterruptedException, ExecutionException, JSONException
    {
        // Any request that is not a LocalTask throws ClassCastException.
        LocalTask task = (LocalTask) request;
        task.process();
    }
}
