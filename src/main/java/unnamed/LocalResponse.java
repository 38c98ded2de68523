/*
 * Response type for tasks that run on the device without back-end traffic; UserErrorCode.unknown
 * is its code for unclassified failures.
 */
package unnamed;

/**
 * <p>
 * This class instances represent a response to a local hardware operation. A local response has both a success state
 * and an error code state, the last one holding more information if the success state is false.
 */
public class LocalResponse extends Response
{
	public LocalResponse()
	{
		Logger2.getInstance("Business.LocalTask." + getClass().getSimpleName());
	}

	/**
	 * <p>
	 * This method must be overriden by sub-classes to return the default error code used in this kind of response.
	 * 
	 * @return the default response error code.
	 */
	@Override
	protected final ErrorCode defaultErrorCode()
	{
		// RequestRunner uses this code for exceptions it does not classify.
		return UserErrorCode.unknown;
	}
}
