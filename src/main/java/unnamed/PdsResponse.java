/*
 * Response for HTTP calls whose body is JSON. parseResponse copies the stat, code and msg fields
 * into the shared error state. isSuccess then requires stat to be ok as well as no error code and
 * no exception. verifySignature recomputes the server's HMAC over a string the caller supplies and
 * marks the response unauthorized on any failure. sessionValid decides whether the stored session
 * id becomes part of the verification key.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This class instances represent a back end response specific for PDS communication mode. A PDS response has both a
 * success state and an error code state, the last one holding more information if the success state is false.
 */
public abstract class PdsResponse extends Response
{
	/**
	 * This is the logger instance.
	 */
	private Logger2 logger = Logger2.getInstance("Business.PDS." + getClass().getSimpleName());

	/**
	 * This is the stat string returned by the server every time, indicating if the call was ok or not.
	 */
	private String stat = "ok";

	/**
	 * <p>
	 * This is the session validity state.
	 */
	protected boolean sessionValid;

	/**
	 * <p>
	 * This method is automatically called by the executing thread when a binary data array was received via HTTP
	 * connection. This method is in charge of parsing any JSON and setting up the success state.
	 * 
	 * @param res
	 *            the value received (can be either plain string, JSON or binary data array).
	 * @throws JSONException
	 *             if any of the JSON transformations failed. This should never happen when accessing real API.
	 */
	public void parseResponse(final Object res) throws JSONException
	{
		logger.info("Parsing response");
		// Input that is not JSON is ignored, which leaves stat at its initial "ok".
		if( res instanceof JSONObject ) {

			logger.info("Parsing JSON response");
			JSONObject response = (JSONObject) res;

			// code and msg are read only when stat is present; a code alone makes isSuccess false
			// even when stat is ok.
			if( response.has("stat") ){

				stat = response.getString("stat");
				logger.info("Found STAT : " + stat);

				if( response.has("code") ){

					errorCode = UserErrorCode.fromCode(response.getInt("code"));
				}

				if( response.has("msg") ){

					errorMessage = response.getString("msg");
					logger.info("Found ERROR MESSAGE: " + errorMessage);
				}
			}
		}
	}

	/**
	 * <p>
	 * Returns the success state of this response.
	 * 
	 * @return true if operation was successful, false otherwise.
	 */
	@Override
	public final boolean isSuccess()
	{	
        // Example: {"stat":"OK"} without a code gives true because case is ignored, while
        // {"stat":"fail"} gives false.
        return stat.equalsIgnoreCase("ok") && errorCode == null && exception == null;
	}

	/**
	 * <p>
	 * This is a helper method to compute and verify the back end signature.
	 * 
	 * @param p
	 *            the parameter string to be signed.
	 * @param res
	 *            the JSON response.
	 * @return true if signature is OK, false otherwise.
	 */
	protected final boolean verifySignature(final String p, final Object res)
	{
		boolean sigOk = false;
		String failMessage = "Could not verify server's signature";
		if (res instanceof JSONObject)
		{
			JSONObject response = (JSONObject) res;
			if (!response.has("sig"))
			{
				failMessage = "Server signature not found!";
			}
			else
			{
				try
				{
					String key;
					String sig = response.getString("sig");
					key = "SERVER_SIGNING_KEY";
					// The key is the server prefix plus the response's own sid when it has one;
					// otherwise the stored session id is added only while sessionValid is false,
					// and else the bare prefix is used.
					if (response.has("sid"))
					{
						key = key + response.get("sid");
					}
					else
					{
						if (AppPreferences.getSessionId() != null && !sessionValid)
						{
							key = key + AppPreferences.getSessionId();
						}
					}
					String serversig = RequestUtil.signHmacBase64(p, key);
					// The signatures are compared as exact strings.
					if (sig.equals(serversig))
					{
						sigOk = true;
					}
					else
					{
						errorMessage = "Signatures do not match!";
					}
				}
				catch (Exception e)
				{
					errorMessage = "An error occurred while verify the server's response signature";
				}
			}
		}
		// Every failing path ends here, so errorMessage always becomes failMessage whatever was
		// set above, and errorCode becomes unauthorized.
		if (!sigOk)
		{
			errorCode = UserErrorCode.unauthorized;
			errorMessage = failMessage;
			logger.info(failMessage);
		}
		return sigOk;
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
		// RequestRunner uses this code for unclassified exceptions.
		return UserErrorCode.unknown;
	}
}
