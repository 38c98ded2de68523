/*
 * Base result of every request. errorCode, errorMessage and exception are public fields that
 * services, RequestRunner and subclasses write, and isSuccess derives the outcome from them.
 * Subclasses supply the default code that RequestRunner assigns for unexpected failures.
 */
package unnamed;

/**
 *
 * This class instances represent a generic response to a back end call. A back end response has both a success state
 * and an error code state, the last one holding more information if the success state is false.
 *
 */
public abstract class Response
{
	/**
	 * This is the error code holder instance.
	 */
	public ErrorCode errorCode;

	/**
	 * This is the error message holder instance.
	 */
	public String errorMessage;

	/**
	 * <p>
	 * This is the back end call exception, in case one occurred. Otherwise, it will be null.
	 */
	public Throwable exception;

	/**
	 * <p>
	 * This is the default constructor. <code>errorCode</code> is null, <code>errorMessage</code> is empty and
	 * <code>exception</code> is null.
	 */
	public Response()
	{
		Logger2.getInstance("Business." + getClass().getSimpleName());
		// The message starts empty rather than null, so callers can show it without a null check.
		errorMessage = "";
	}

	/**
	 * <p>
	 * Returns the success state of this response. The operation cannot finish successfully if there is an error code or
	 * an exception raised during {@link RequestService#execute(Request, Response)}.
	 * 
	 * @return true if operation was successful, false otherwise.
	 */
	public boolean isSuccess()
	{
		// Example: a timeout leaves errorCode null but sets exception, so this returns false.
		return exception == null && errorCode == null;
	}

	/**
	 * <p>
	 * This method must be overriden by sub-classes to return the default error code used in this kind of response.
	 * 
	 * @return the default response error code.
	 */
	protected abstract ErrorCode defaultErrorCode();

	/**
	 * <p>
	 * This method should be overriden by sub-classes which have to handle both a success and an error appearance in the
	 * onInterrupted method. The default implementation is empty and does nothing.
	 */
	public void onInterrupted()
	{
	}
}
