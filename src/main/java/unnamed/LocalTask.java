/*
 * Base for requests that run entirely on the device. RequestRunner gets the response through
 * getResponse, which forwards to getLocalResponse. Every local task is executed by the
 * LocalTaskService singleton, because getService is final.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 *
 * This class represents a task that is executed locally, without performing any communication with the back end. At
 * execution time, it will execute the needed operations and provide a response to its parent {@link Request} class,
 * which will be consumed later by the listener. To add listener that will be notified when the task is finished or to
 * start the task, its parent {@link Request} class must be used.
 *
 */
public abstract class LocalTask extends Request
{
	
	private Logger2 mLogger = Logger2.getInstance("Business." + getClass().getSimpleName());

	/**
	 * <p>
	 * This method must be implemented by any sub-class in order to process in a local manner the given task and then
	 * save the needed answers in the built response. No back end communication must be made in this method.
	 * 
	 * @throws InterruptedException
	 *             if the thread which executes this method is interrupted.
	 */
	protected abstract void process() throws InterruptedException, ExecutionException, JSONException;

	/**
	 * <p>
	 * Returns the local response that represents the outcome of processing this task. The return type is the same with
	 * the one returned by {@link Request#getResponse()}.
	 * 
	 * @return the built response.
	 */
	public LocalResponse getLocalResponse()
	{
		// Returns null unless a subclass overrides it; RequestRunner passes this value to the
		// service and then to the listeners.
		return null;
	}

	@Override
	public Response getResponse()
	{
		return getLocalResponse();
	}

	@Override
	public final RequestService getService()
	{
		// Final, so every subclass runs through the same LocalTaskService instance.
		return LocalTaskService.getInstance();
	}
}
