/*
 * Callable body that runs one Request. It takes the request's response and lets the request's
 * service execute it. Any failure is recorded in that response, and then the listeners are
 * notified and the response becomes the Future's result.
 */
package unnamed;

import java.util.concurrent.Callable;

/**
 *
 * This class represents the body of a worker thread that is in charge of executing Request tasks and issuing
 * appropriate callbacks.
 *
 */
final class RequestRunner implements Callable
{
	/**
	 * This is the task instance scheduled for execution.
	 */
	private Request task;

	/**
	 * <p>
	 * This is the default constructor. Saves the scheduled task instance in order to be used when execution starts.
	 * 
	 * @param task
	 *            the Request instance to be executed.
	 */
	public RequestRunner(final Request task)
	{
		this.task = task;
	}

	/**
	 * <p>
	 * This method is in charge of actual executing the scheduled task and handling major execution exceptions.
	 */
	private Response execute()
	{
		Response response = task.getResponse();
		RequestExecutor.logger.info("Started task: " + task);
		try
		{
			// Every Throwable is caught here, so failures never reach the Future; they end up in
			// response.exception.
			task.getService().execute(task, response);
		}
		catch (Throwable t)
		{

			if (t instanceof InterruptedException)
			{
				try
				{
					// Lets the response react to cancellation; anything that onInterrupted throws
					// is only logged.
					response.onInterrupted();
				}
				catch (Throwable th)
				{
					RequestExecutor.logger.infoWithError(
							"Unexpected error in onInterrupted : " + task.getClass().getSimpleName(), t);
				}
				RequestExecutor.logger.debug("Execution of : " + task.getClass().getSimpleName() + " was closed by InterruptedException!");
			}
            else if (ByteFormatter.isTimeout(t))
			{
				RequestExecutor.logger.infoWithValue("Execution of : " + task.getClass().getSimpleName()
						+ " was timed out! Socket error type : " + t.getClass().getSimpleName(), t.getMessage());
			}
			else if (t instanceof IncorrectDbVersionException)
			{
				RequestExecutor.logger.infoWithValue("GalririxException thrown while executing : "
						+ task.getClass().getSimpleName() + " ! Exception type: " + t.getClass().getSimpleName(),
						t.getMessage());
			}
			else if (t instanceof GalririxException)
			{
				RequestExecutor.logger.infoWithValue("GalririxException thrown while executing : "
						+ task.getClass().getSimpleName() + " ! Exception type: " + t.getClass().getSimpleName(),
						t.getMessage());
			}
			else
			{
				// Only unclassified failures get the default error code; timeouts and
				// GalririxException subclasses keep whatever errorCode was already set.
				RequestExecutor.logger.errorWithCause("Unexpected exception while executing task:", t);
				response.errorCode = response.defaultErrorCode();
			}
			// Set for every caught failure, which makes isSuccess false even when errorCode is
			// null.
			response.exception = t;
		}
		try
		{
			// Interrupted runs are not reported to listeners, while every other outcome, success
			// or failure, is.
			if (response == null || !(response.exception instanceof InterruptedException))
			{
				task.notifyListeners(response);
			}
		}
		catch (Throwable t)
		{
			// Listener exceptions are logged and swallowed, so the response is still returned.
			RequestExecutor.logger.infoWithError("Unexpected error : " + task.getClass().getSimpleName(), t);
		}
		RequestExecutor.logger.info("Finished: " + task.getClass().getSimpleName());
		return response;
	}

	@Override
	public final Object call()
	{
		return execute();
	}
}
