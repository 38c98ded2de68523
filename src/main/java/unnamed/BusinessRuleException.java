/*
 * Unchecked error raised when an operation breaks a business rule; building one also fetches a
 * logger named after the concrete class.
 */
package unnamed;

/**
 *
 * This exception signals a business rule was broken in a given scenario.
 *
 */
public final class BusinessRuleException extends GalririxException
{
	/**
	 * Constructs an instance of <code>BusinessRuleException</code> with the specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public BusinessRuleException(String msg)
	{
		super(msg);
		Logger2.getInstance("Business." + getClass().getSimpleName());
	}
}
