/*
 * Base for requests sent over HTTP through HttpService. Before execution the service calls
 * prepare, which must store the encoded query in requestBody for getRequestBody to return. The
 * static helpers build a URL-encoded query string and an HMAC over it. That HMAC is keyed by the
 * client signing prefix plus a session id or a password hash.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * This class represents a back end call that is executed using the PDS communication mode. At execution time, it will
 * compute the query parameters and transmit them over proper channel, while waiting for the response and notifying the
 * listener if it is the case. To add listener that will be notified when the request is finished or to start the
 * request, its parent {@link Request} class must be used.
 * 
 */
public abstract class PdsRequest extends Request
{
	/**
	 * This is the logger instance.
	 */
	private static Logger2 logger = Logger2.getInstance("Business.PDS." + PdsRequest.class.getSimpleName());

	/**
	 * <p>
	 * This is the request body.
	 */
	protected byte[] requestBody;

	/**
	 * <p>
	 * This is a helper static method to build a query string based on a key-value map, properly escaping the values.
	 * 
	 * @param params
	 *            the key-value map.
	 * @return the query string.
	 */
	protected static String buildQueryString(final Map params)
	{
		StringBuffer sb = new StringBuffer();
		// Pairs follow the map's iteration order, and the signature covers that exact string.
		Iterator it = params.keySet().iterator();
		while (it.hasNext())
		{
			String key = (String) it.next();
			sb.append(key);
			sb.append('=');
			try
			{
				// Each value is UTF-8 URL-encoded and then passed through normalizeEncoding, and
				// it must be a String or the cast throws; for "a b" URLEncoder yields "a+b".
				sb.append(ByteFormatter.normalizeEncoding(URLEncoder
						.encode((String) params.get(key), "UTF-8")));
			}
			catch (UnsupportedEncodingException e)
			{
				// On failure only the value is lost; the key and '=' were already appended.
				logger.errorWithCause(e.getMessage(), e);
			}
			// The separator goes only between pairs, so {a=1, b=2} gives a=1&b=2.
			if (it.hasNext())
				sb.append('&');
		}
		return sb.toString();
	}

	/**
	 * <p>
	 * This is a helper static method to build a signed query string based on a key-value map, properly escaping the
	 * values.
	 * 
	 * @param params
	 *            the key-value map.
	 * @return the signed query string.
	 */
	protected static String buildSignedQuery(final Map params)
	{
		try
		{	
			String result = buildQueryString(params);
			String key = "CLIENT_SIGNING_KEY" ;
			// sid wins: when both sid and pass are present, only sid is appended, and with neither
			// the bare prefix is the key.
			if (params.containsKey("sid")) {
				key = key + (String) params.get("sid");
			}
			else if (params.containsKey("pass")) {
				key = key + RequestUtil.md5((String) params.get("pass"));
			}
			// Returns only the Base64 HMAC, not the query itself; any exception gives null.
			return RequestUtil.signHmacBase64(result, key);
		}
		catch (Exception ex)
		{
			logger.infoWithError(ex.getMessage(), ex);
			return null;
		}
	}

	/**
	 * <p>
	 * Returns the back end method path to be used for this request.
	 * 
	 * @return the URL path.
	 */
	public abstract String getUrlPath();

	/**
	 * <p>
	 * Returns the HTTP method to be used for this request.
	 * 
	 * @return the HTTP method.
	 */
	public String getHttpMethod()
	{
		return "POST";
	}

	/**
	 * <p>
	 * This method is called on the executing thread by the {@link RequestService} just before this task is executed. This method
	 * must contain the generation of the needed query parameters and the storing of the computed query string into the
	 * request body.
	 */
	public abstract void prepare();

	/**
	 * <p>
	 * Returns the body of the request, if any. This must be already computed by {@link #prepare()}.
	 * 
	 * @return the binary request body.
	 */
	public final byte[] getRequestBody()
	{
		// Null until prepare has stored a body.
		return requestBody;
	}

	@Override
	public final RequestService getService()
	{
		return HttpService.getInstance();
	}

}
