/*
 * Base for responses that arrive over the peer-to-peer HomeBase channel. The executing thread
 * feeds received values into the onIntReceived, onLongReceived, onResponse and onPacket hooks.
 * onResponse turns a status-255 frame into an error code or into one of three exceptions. sign and
 * buildVersionInfo produce the signature and version fields, and buildVersionInfo uses the
 * sessionId that P2PTask.setHost writes.
 */
package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * <p>
 * This class instances represent a back end response specific for HomeBase communication mode. A HomeBase response has
 * both a success state and an error code state, the last one holding more information if the success state is false.
 */
public abstract class HomeBaseResponse extends Response
{
	/**
	 * This is the raw HomeBase signature that will be transmitted to back end.
	 */
	byte[] signature;

	/**
	 * <p>
	 * This is the session id.
	 */
	String sessionId;

	public HomeBaseResponse()
	{
		Logger2.getInstance("Business.P2P." + getClass().getSimpleName());
	}

	/**
	 * <p>
	 * This method is automatically called by the executing thread when an integer value was received via P2P connection.
	 * 
	 * @param val
	 *            the value received.
	 */
	public void onIntReceived(final int val)
	{
	}

	/**
	 * <p>
	 * This method is automatically called by the executing thread when a long value was received via P2P connection.
	 * 
	 * @param val
	 *            the value received.
	 */
	public void onLongReceived(final long val)
	{
	}

	/**
	 * <p>
	 * This method is automatically called by the executing thread when a binary data array was received via P2P
	 * connection.
	 * 
	 * @param status
	 *            a status regarding the received value.
	 * @param data
	 *            the binary data array received.
	 * @throws JSONException
	 *             if any of the JSON transformations failed. This should never happen as the JSON objects are created
	 *             and edited here.
	 */
	public void onResponse(final Object data, final int status) throws JSONException
	{
		// Only status 255 is handled as an error frame; any other status returns without touching
		// the response.
		if (status == 255)
		{
			// data must then be a byte array of at least one byte, or the cast or the index
			// throws.
			byte[] ws = (byte[])data;
			// The first byte selects the code, and it is stored before the switch, so errorCode
			// stays set even when an exception is thrown.
			errorCode = ServerErrorCode.fromCode(ws[0]);
			switch ((ServerErrorCode) errorCode)
			{
				case incorrectDbVersion:
					throw new IncorrectDbVersionException("Incorrect DB version");
				case unknownClient:
					throw new UnknownClientException("Unkown client");
				case incorrectSignature:
					throw new IncorrectSignatureException("Incorrect signature");
				// Other codes return normally and leave the stored code in errorCode for the
				// success check.
				default:
					break;
			}
		}
	}

	/**
	 * <p>
	 * This method must be implemented by any sub-class in order to operate on received response packets.
	 * 
	 * @param data
	 *            the value received.
	 * @param dataSize
	 *            the data size.
	 * @param status
	 *            a status regarding the received value.
	 * @throws JSONException
	 *             if any of the JSON transformations failed. This should never happen as the JSON objects are created
	 *             and edited here.
	 */
	public abstract void onPacket(Object data, int dataSize, int status) throws IOException,
			InterruptedException, InvalidKeyException, NoSuchAlgorithmException, JSONException;

	/**
	 * <p>
	 * This method must be implemented by sub-classes in order to handle a custom cancel operation.
	 * 
	 * @throws InterruptedException
	 *             if the thread which performs this operation is interrupted.
	 */
	public abstract void cancel() throws InterruptedException;

	/**
	 * <p>
	 * Computes the HomeBase signature and stores it.
	 * 
	 * @param params
	 *            a list with all strings concatenated in order to be signed.
	 */
	protected final void sign(final List params) throws InvalidKeyException, NoSuchAlgorithmException
	{
		// The parameters are joined first and the signature covers exactly that joined string, so
		// their order changes the result.
		String paramsStr = ByteFormatter.joinParams(params);
		// The key is the server signing prefix followed by getSigningSecret, and the result is
		// kept in signature rather than returned.
		signature = ByteFormatter
				.signBytes("SERVER_SIGNING_KEY" + getSigningSecret(), paramsStr);
	}

	/**
	 * <p>
	 * This is a helper method to build the version info field.
	 * 
	 * @return a list with version info string parts.
	 */
	protected final List buildVersionInfo()
	{
		List info = new ArrayList();
		// The list holds the version tag and then sessionId, which P2PTask.setHost fills with the
		// task's host.
		info.add("HomeBase-1.0");
		info.add(sessionId);
		return info;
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
		// RequestRunner assigns this code when execution fails with an exception it does not
		// classify.
		return ServerErrorCode.unknown;
	}

	protected String getSigningSecret()
	{
		// Email and password joined by a colon; the stored credentials must be non-null, or this
		// throws.
		GalririxUser user = AppPreferences.getAccountCredentials();
		return user.email + ":" + user.password;
	}
}
