package unnamed;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fiksu.asotracking.InstallTracking;
import com.galririx.ui.view.ResourceView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class supporting various HTTP mechanisms.
 */
public class RequestUtil {

	/**
	 * Reads an entire stream into a string. This could result in performance
	 * degradation should the contents of the stream be large.
	 * 
	 * @param in The input stream to read.
	 * @return The contents of the stream, as a string.
	 * @throws IOException Should an error occur when reading the stream of data.
	 */
	static String readStream(final InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		// readLine strips line endings and lines are joined with no separator, so "a\nb" comes
		// back as "ab". Bytes are decoded with the platform default charset.
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		// The stream is closed here once fully read, so the caller must not reuse it.
		in.close();
		return sb.toString();
	}
	
	/**
	 * Builds "REPLACE  INTO t (a,b) VALUES (?,? )" for table "t" and columns {"a","b"}. Bind one
	 * value per column, in column order. An empty array gives "() VALUES ( )".
	 */
	public static String buildReplaceStatement (String table, String[] columns){
		StringBuilder sbColumns = new StringBuilder();
		StringBuilder sbValues = new StringBuilder();
		sbColumns.append("REPLACE ");
		sbColumns.append(" INTO ");
		sbColumns.append(table).append(" (");
		for (int i = 0 ; i<columns.length ; i++){
			sbColumns.append(columns[i]);
			sbValues.append("?");
			if(i!=columns.length-1){
				sbColumns.append(",");
				sbValues.append(",");
			}
		}
		sbColumns.append(") VALUES (");
		sbColumns.append(sbValues).append(" )");
		return sbColumns.toString();
	}
		
	/**
	 * Builds "UPDATE t SET a = ?, b = ?" for table "t" and columns {"a","b"}. No WHERE clause is
	 * added, so callers append their own or every row is updated.
	 */
	public static String buildUpdateStatement (String table, String[] columns) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		sb.append(table);
		sb.append (" SET ");
		for (int i = 0 ; i < columns.length ; i++) {
			sb.append(columns[i]).append(" = ?");
			if (i != columns.length-1) {
				sb.append(", ");
			}
		}

		return sb.toString();
	}

	
	/**
	 * Joins entries as "k1=v1&k2=v2", and a null bundle gives "". Values are read with getString,
	 * so entries are expected to be strings. The order follows the bundle's key set, which is not
	 * fixed.
	 */
	public static String encodeBundle(Bundle parameters) {
	 	if (parameters == null) {
	 	  return "";
	 	}

	 	StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (String key : parameters.keySet()) {
    	if (first) first = false; else sb.append("&");
    	// The one-argument encode uses the platform default charset.
    	sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameters.getString(key)));
    }
    return sb.toString();		

	}

	/**
	 * Cuts a string to at most the given length.
	 * @param s string to cut
	 * @param maxLength maximum number of characters to keep
	 * @return the cut string, or an empty string if s is null
	 */
	public static String truncate(String s, int maxLength) {
		// A null input yields "" rather than null. A negative maxLength makes substring throw for
		// any non-null string.
		if (s == null) {
			s = "";
		} else if (s.length() > maxLength) {
			s = s.substring(0, maxLength);
		}
		return s;
	}

	/**
	 * Each call builds its own RequestUtil to hold the request, client and response, so calls
	 * never share them. Returns the response body when one is read, and "" otherwise.
	 */
	public static String executeRequest(final String url, final String method, final Bundle params, final RequestListener listener) {
		RequestUtil util = new RequestUtil();

		String urlToConnect = url;

		if (method.equals ("GET")){
			// GET carries the parameters only in the query string, and even an empty bundle leaves
			// a trailing "?".
			urlToConnect = url + "?" + encodeBundle(params);
		}
		try {
			// Only "GET" and "POST" are accepted, matched case-sensitively.
			if (method.equals ("GET")) {
				util.request = new HttpGet (urlToConnect);
			} else if (method.equals ("POST")) {
				util.request = new HttpPost (urlToConnect);
			} else {
				throw new IllegalArgumentException("Unhandled internal method: " + method);
			}

			// HTTPS gets its own connection manager with HTTP/1.1, a utf-8 content charset and
			// schemes on the standard ports 443 and 80. Plain HTTP uses the client defaults.
			if (util.request.getURI().getScheme().equals("https")) {
				final BasicHttpParams sslParams = new BasicHttpParams();
				HttpProtocolParams.setVersion(sslParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(sslParams, "utf-8");

				final SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
				registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				final ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(sslParams, registry);

				util.httpClient = new DefaultHttpClient(ccm, sslParams);
			} else {
				util.httpClient = new DefaultHttpClient();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}



		final String userAgent = System.getProperties().getProperty("http.agent") + " FacebookAndroidSDK";
		// addHeader needs util.request, so this must come after the request is built above.
		util.addHeader("User-Agent", userAgent);

		// Everything below runs only for non-GET methods and sends the parameters as multipart
		// form parts.
		if (!method.equals ("GET")) {
			// This must be set before the parts loop, which refuses to add parts unless multipart
			// is true.
			util.multipart = true;
			Bundle finalParams = new Bundle();
			for (String key : params.keySet()) {
				if (params.get(key) instanceof Parcelable) {
					finalParams.putParcelable(key, params.getParcelable(key));
				}
			}
			// This changes the caller's bundle. Because the loop below reads params after this
			// point, "method" is also sent as a part of its own.
			if (!params.containsKey ("method")) {
				params.putString ("method", method);
			}
			
			// The token is URL-decoded once, in the caller's bundle too, so the part carries the
			// raw token text rather than its percent-encoded form.
			if (params.containsKey ("access_token")) {
				final String decoded_token = URLDecoder.decode(params.getString ("access_token"));
				params.putString ("access_token", decoded_token);
			}
			util.addHeader("Connection", "Keep-Alive");

			try {
				for (String key : params.keySet()) {
					final Object object2;
					// A Uri value is uploaded as a file. Its text must be an absolute file URI, or
					// new File throws and the request ends in "".
					if (params.get(key) instanceof Uri) {
						final String name = params.get(key).toString();
						final URI fileLocation = new URI (name);
						final File file = new File(fileLocation);
						final FileProgressStream streamToUpload = new FileProgressStream(file, listener);
						// Despite the variable name, this file name travels through
						// StreamPart.fileName to become the part's file name.
						final String contentType = file.getName();

						// length() is 0 for a missing file, and the part then declares length 0.
						final long contentLength = file.length();
						object2 = new StreamPart(streamToUpload, contentType, contentLength);
					} else {
						// Any non-Uri value is sent as a text part holding getString(key).
						object2 = new StringPart(params.getString(key));
					}
					if (object2 == null) {
						throw new IllegalArgumentException(
								"Input cannot be null.");
					} else if (!(util.request instanceof HttpPost)) {
						throw new IOException("Request must be of type POST to be able to add input.");
					} else if (!util.multipart) {
						throw new IOException("Must be multipart to add multipart input");
					} else {
						 // The entity is created and attached to the POST on the first part only,
						 // and later parts are added to that same entity.
						 if (util.multipartEntity == null) {
					        util.multipartEntity = new MultipartEntity();
					        ((HttpPost) util.request).setEntity(util.multipartEntity);
					    }
			
					    final AbstractContentBody body;
					    if (object2 instanceof StringPart) {
					        final StringPart stringPart = (StringPart)object2;
					        body = new StringBody(stringPart.value);
					    } else if (object2 instanceof StreamPart) {
					        final StreamPart streamPart = (StreamPart)object2;
					        body = new SizedInputStreamBody(streamPart.stream, streamPart.fileName, streamPart.length);
					    } else if (object2 instanceof NullPart) {
					        body = new ProviderContentBody(null);
					    } else {
					        body = null;
					    }
			
					    if (body == null) {
					        throw new IOException(String.format("Unknown multipart input type [%s].", object2.getClass().getCanonicalName()));
					    } else {
					        util.multipartEntity.addPart(key, body);
					    }
			
					}
				}
				    

				try {
					// The body is read whatever the status code, so error responses come back as
					// text like any other.
					util.response = util.httpClient.execute (util.request);
					final int responseCode = util.response.getStatusLine().getStatusCode();
					return readStream(util.response.getEntity().getContent());				
				} catch (FileNotFoundException e) {
					return readStream(null);
				}

			} catch (Exception e) {
				// Any failure while building or sending the request is printed, and the method
				// falls through to return "".
				e.printStackTrace();
			}
		} else {
			try {
				util.response = util.httpClient.execute (util.request);
				return readStream(util.response.getEntity().getContent());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * URL-encodes a string as UTF-8
	 * @param s the string to encode
	 * @return the encoded string, or an empty string if encoding fails
	 */
	public static String urlEncode(String s) {
	    try {
	        return URLEncoder.encode(s, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        // Every Java platform must support UTF-8, so this fallback is not expected to run.
	        Logger.warn("FlurryAgent", "Cannot encode '" + s + "'");
	        return "";
	    }
	}
	
	
	public static byte[] encodeForPost (String data) {
		// Null in, null out.
		if (data == null) return null;
		// Spaces (\x20) become newlines before the bytes, in the platform default charset, are
		// passed on.
		return Base64.decode(data.replaceAll("\\x20", "\n").getBytes(), 2);
	}

	public static Bundle parseUrl(final String url) {
		URL fullUrl = null;
		Bundle params = null;
		final String newUrl = url.replace("fbconnect", "http");
		try {
			fullUrl = new URL(newUrl);
			params = decodeBundle(fullUrl.getQuery());
			// Fragment pairs are merged after query pairs, so a key found in both takes its
			// fragment value. A missing query or fragment decodes to an empty bundle.
			params.putAll(decodeBundle(fullUrl.getRef()));
		} catch (MalformedURLException e) {
			params = new Bundle();
		}
		return params;
	}


	/**
	 * Parses "a=1&b=2" into a bundle of strings. A repeated key keeps its last value.
	 */
	public static Bundle decodeBundle(String s) {
		Bundle savedValues = new Bundle();
		if (s != null) {
			for (String v : s.split ("&")) {
				// Only the text between the first and second "=" is kept as the value, so "a=b=c"
				// gives a="b".
				String[] fields = v.split ("=");
				// a pair without a value (e.g. "key=" or "key") gets an empty value
				String value = fields.length > 1 ? URLDecoder.decode (fields[1]) : "";
				savedValues.putString (URLDecoder.decode (fields[0]), value);
			}
		}
		return savedValues;
	}


	/**
	 * builds a select statement for sqlite from a given parameters list<br/>
	 * SELECT field1, field2.. FROM tableName<br/>
	 * 
	 * @param tableName the name of the database table
	 * @param fieldList all fields to select
	 * @return the select statement
	 * 
	 */
	public static String buildSelectStatement(String tableName, String[] fieldList) {
		System.out.println(">>>> generateSelectStatement for " + tableName);
		// For table "t" and fields {"a","b"} the result is "SELECT a, b FROM t", with no WHERE
		// clause.
		final StringBuilder sbSelect = new StringBuilder();
		sbSelect.append("SELECT ");
		for (int i = 0; i < fieldList.length; i++) {
			sbSelect.append(fieldList[i]);
			if (i != fieldList.length - 1) {
				sbSelect.append(", ");
			}
		}
		sbSelect.append(" FROM ").append(tableName);

		return sbSelect.toString();
	}

	/**
	 * builds a create table statement for sqlite from a given parameters list<br/>
	 * CREATE TABLE IF NOT EXISTS tableName (field1 DATATYPE<br/>
	 * <br/>
	 * example <br/>
	 * tableName = "detail" <br/>
	 * fieldList = {"itemId", "feld1", "id", "titel", "augentest", "firstsync", "lastsync" } <br/>
	 * datatypes = {" TEXT NOT NULL ", " TEXT ", " TEXT PRIMARY KEY NOT NULL ", " TEXT ", " INTEGER ", " INTEGER ", " INTEGER " } <br/>
	 * additionalBlock = " FOREIGN KEY (id) REFERENCES master (id), PRIMARY KEY (itemId, id)" <br/>
	 * <br/>
	 * results in <br/>
	 * <br/>
	 * CREATE TABLE IF NOT EXISTS detail<br/>
	 * (itemId TEXT NOT NULL, feld1 TEXT, id TEXT PRIMARY KEY NOT NULL, <br/>
	 * titel TEXT, augentest INTEGER, firstsync INTEGER, lastsync INTEGER, <br/>
	 *  FOREIGN KEY (id) REFERENCES master (id), PRIMARY KEY (itemId, id));<br/>
	 * 
	 * 
	 * @param tableName the name of the database table
	 * @param fieldList all fields included in this table
	 * @param datatypes the datatype for each field specified as a string, e.g. datatypes[x] defines the datatype of fieldList[x]
	 * @param additionalBlock a string describing the next additional constraints, e.g. " FOREIGN KEY (id) REFERENCES master (id), PRIMARY KEY (itemId, id)" <br/>
	 *  <b>BEWARE</b> you have to ensure that this string is valid SQL, e.g. enclosing brackets and comma at the beginning <br/>
	 *  if another constraints exist before you have to add it yourself, e.g. "TEXT NOT NULL," for <br/>
	 * @return the create statement
	 * 
	 */
	public static String buildCreateTable(String tableName, String[] fieldList, String[] datatypes, String additionalBlock) {
		// Same as the suffix variant with no suffix.
		return buildCreateTableWithSuffix(tableName, fieldList, datatypes, additionalBlock, null);
	}
	
	/**
	 * wrapper to build a create table constraint and add a suffix
	 */
	public static String buildCreateTableWithSuffixAlt(String tableName, String[] fieldList, String[] datatypes, String additionalBlock, String suffix) {
		return buildCreateTableWithSuffix(tableName, fieldList, datatypes, additionalBlock, suffix);
	}
	
	/**
	 * builds a create table statement for sqlite from a given parameters list<br/>
	 * CREATE TABLE IF NOT EXISTS tableName (field1 DATATYPE<br/>
	 * <br/>
	 * example <br/>
	 * tableName = "detail" <br/>
	 * fieldList = {"itemId", "feld1", "id", "titel", "augentest", "firstsync", "lastsync" } <br/>
	 * datatypes = {" TEXT NOT NULL ", " TEXT ", " TEXT PRIMARY KEY NOT NULL ", " TEXT ", " INTEGER ", " INTEGER ", " INTEGER " } <br/>
	 * additionalBlock = " FOREIGN KEY (id) REFERENCES master (id), PRIMARY KEY (itemId, id)" <br/>
	 * <br/>
	 * results in <br/>
	 * <br/>
	 * CREATE TABLE IF NOT EXISTS detail<br/>
	 * (itemId TEXT NOT NULL, feld1 TEXT, id TEXT PRIMARY KEY NOT NULL, <br/>
	 * titel TEXT, augentest INTEGER, firstsync INTEGER, lastsync INTEGER, <br/>
	 *  FOREIGN KEY (id) REFERENCES master (id), PRIMARY KEY (itemId, id));<br/>
	 * 
	 * 
	 * @param tableName the name of the database table
	 * @param fieldList all fields included in this table
	 * @param datatypes the datatype for each field specified as a string, e.g. datatypes[x] defines the datatype of fieldList[x]
	 * @param additionalBlock a string describing the next additional constraints, e.g. " FOREIGN KEY (id) REFERENCES master (id), PRIMARY KEY (itemId, id)" <br/>
	 *  <b>BEWARE</b> you have to ensure that this string is valid SQL, e.g. enclosing brackets and comma at the beginning <br/>
	 *  if another constraints exist before you have to add it yourself, e.g. "TEXT NOT NULL," for <br/>
	 * @param suffix text appended after the additional block, may be null
	 * @return the create statement
	 * 
	 */
	public static String buildCreateTableWithSuffix(String tableName, String[] fieldList, String[] datatypes, String additionalBlock, String suffix) {
		final StringBuilder sbCreate = new StringBuilder();

		// tableName, fieldList and datatypes are required, and both arrays must have the same
		// length. Otherwise a RuntimeException is thrown.
		if (fieldList == null || datatypes == null || tableName == null) {
			throw new RuntimeException ("Error generating create statement for table " + tableName);
		}
		if (fieldList.length != datatypes.length) {
			throw new RuntimeException ("Error generating create statement for table " + tableName);
		}

		sbCreate.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
		for (int i = 0; i < fieldList.length; i++) {
			// Name and type are joined with nothing between them, so each datatype needs its own
			// leading space, as in " TEXT".
			sbCreate.append(fieldList[i]).append(datatypes[i]);
			// Every column, the last included, is followed by ", ", so additionalBlock must supply
			// what follows the final comma. A null block is appended as the text "null".
			sbCreate.append(", ");
		}
		// Table "t", fields {"a"}, types {" TEXT"}, block "PRIMARY KEY (a)" and no suffix give
		// "CREATE TABLE IF NOT EXISTS t (a TEXT,  PRIMARY KEY (a));".
		sbCreate.append(" ").append(additionalBlock);
		// The suffix lands inside the closing parenthesis, directly after the block.
		if (suffix != null) sbCreate.append(suffix);
		sbCreate.append(");");

		return sbCreate.toString();
	}


	

	/**
	 * receives json-String and checks for errors
	 * returns the parsed JSONObject or throws an exception
	 * @param content the response as String
	 * @throws JSONException json could not be parsed
	 * @throws RequestException error
	 * @return the parsed JSONObject
	 */
	public static JSONObject parseResponse (String content) throws JSONException, RequestException {
		// content must not be null. A bare "false" body counts as failure, and a bare "true" is
		// wrapped so callers always get a JSONObject holding value true.
		if (content.equals("false")) {
			throw new RequestException("request failed");
		}
		if (content.equals ("true")) {
			content = "{value : true}";
		}
		final JSONObject o = new JSONObject(content);
		// Error shapes are checked in this order and the first match wins: a nested "error"
		// object, then error_code with error_msg, then either one alone, then error_reason.
		if (o.has ("error")) {
			final JSONObject error = o.getJSONObject("error");

			throw new RequestException(error.getString ("message"), error.getString ("type"), 0);
		} else if (o.has("error_code") && o.has("error_msg")) { 
			// error_code must be numeric text, or Integer.parseInt throws NumberFormatException.
			throw new RequestException(o.getString("error_msg"), "", Integer.parseInt(o.getString("error_code")));
		} else if (o.has("error_code")) { 
			throw new RequestException("request failed", "", Integer.parseInt(o.getString("error_code")));
		} else if (o.has("error_msg")) { 
			throw new RequestException(o.getString("error_msg"));
		} else if (o.has("error_reason")) { 
			throw new RequestException(o.getString("error_reason"));
		}

		return o;
	}

	/**
	 * Checks available space for file storage on external<br>
	 * <b>BEWARE</b>storage and does an check of available space<br> 
	 * based on the number of min available space
	 * percentage.
	 * @return cache budget
	 */
	public static long getCacheBudget() {
		// The percentage is multiplied before dividing by 100 so integer division does not discard
		// it. For example, 10 percent of 32,000,000,000 bytes gives 3,200,000,000.
		return ( AppPreferences.getDiskUsageMinAvailable() * getTotalSize() /100);
	}


	/**
	 * Checks max space for file storage on external<br>
	 * <b>BEWARE</b>storage.<br> 
	 * Returns total space in Bytes.
	 * @return max space for file storage
	 */
	public static long getTotalSize() {
		StatFs stat = new StatFs(StoragePaths.EXTERNAL_DIR);
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		// Both factors are longs, so the product does not overflow int: 7,812,500 blocks of 4,096
		// bytes give 32,000,000,000 bytes.
		return totalBlocks * blockSize;
	}


	/*
	 * Checks available space for file storage on external<br>
	 * <b>BEWARE</b>storage.<br> 
	 * Returns available space in Bytes.
	 * @return available space for file storage
	 */
	public static long getAvailableSize() {
		StatFs stat = new StatFs(StoragePaths.EXTERNAL_DIR);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Uses the same long arithmetic as getTotalSize, but counts only blocks available to
		// applications.
		return availableBlocks * blockSize;
	}

	/**
	 * Deletes a cached file.
	 * This is done by deleting it on file system, then remove It from
	 * transfer queue and then reset transfer data.
	 * @param item the file to delete from cache
	 * @return the number of bytes freed, 0 if nothing was deleted
	 */
	public static long deleteCachedFile(TransferItem item) {
		File file = new File(item.getPath());
		try {
			// A missing file returns 0 and leaves the queue and transfer state untouched.
			if (file.exists() == false) return 0;
			long bytecount = file.length();
			Log.d("DiskUsage", "Deleting file " + file.getAbsolutePath() + "/" + file.getName() + " (" + ByteFormatter.formatFileSize(bytecount) + ")");
			// The queue entry and transfer data are cleared only after the file is actually
			// deleted. A failed delete returns 0 with both unchanged.
			if (file.delete()) {
				TransferManager tm = TransferManager.getInstance();
				tm.removeFromQueue (item);
				item.resetTransfer();
				item.onFinished();
				return bytecount;
			}
		} catch (Exception e) {
		}
		// Any exception in the steps above also ends here with 0, even if the file was already
		// deleted.
		return 0;
	}

	/**
	 * extracts a set of parameters to track the user rating behaviour
	 * @param ratingAnswer 1 = Rate, 2 = Never, 3 = Later
	 * @return map with parameter
	 */
	public static Map ratingParams (int ratingAnswer) {
		Map params = new HashMap ();
		// Any answer other than 1, 2 or 3 yields an empty map.
		switch (ratingAnswer) {
		case 1:
			params.put("Rate option", "Rate");
			break;
		case 2:
			params.put("Rate option", "Never");
			break;
		case 3:
			params.put("Rate option", "Later");
			break;
		default:
			break;
		}

		return params;
	}

	/**
	 * generates a set of parameters to track the source
	 * it was started from the menu
	 * @return menu parameters
	 */
	public static Map sourceMenuParams () {
		Map params = new HashMap ();
		params.put("Source", "Menu");
		return params;
	}

	/**
	 * generates a set of parameters to track the source
	 * it was started from the ActionBar
	 * @return ActionBar parameters
	 */
	public static Map sourceActionBarParams () {
		Map params = new HashMap ();
		params.put("Source", "Action Bar");
		return params;
	}


	/**
	 * fires init tracking, which is part of the com.fiksu.asotracking.InstallTracking library
	 */
	public static void initTracking (Application application) {
		new Tracker(application, 
				new TrackingConfig(application));
		InstallTracking.a(application);
	}

	/**
	 * helper method to set an image size (in DIP)<br>
	 * set min width and height therefore ImageView does not remove<br>
	 * this view if no image is set, bounds sets max sizes<br>
	 * and ImageView will respect the given bounds<br>
	 * and adjust accordingly
	 */
	public static void setImageSize (Context context, ImageView imageView, int widthDip, int heightDip) {
		// The maximum width and height take effect only while adjustViewBounds is on.
		imageView.setAdjustViewBounds(true);

		// Minimum and maximum get the same pixel size, so the view keeps that size even with no
		// image.
		imageView.setMinimumWidth(dipToPx(context, widthDip));
		imageView.setMinimumHeight(dipToPx(context, heightDip));

		imageView.setMaxWidth(dipToPx(context, widthDip));
		imageView.setMaxHeight(dipToPx(context, heightDip));
	}

	/**
	 * Helper methods to convert DIP to pixel
	 */
	public static int dipToPx (Context context, int originalPixel) {
		// Adding 0.5 before the cast rounds to the nearest pixel, so 7 dip at density 1.5 gives
		// 10.5 + 0.5 = 11 px.
		return (int) (originalPixel * context.getResources().getDisplayMetrics().density+ 0.5f);
	}

	public static void showSession (Context context, String applicationId) {
		SessionStarter sessionStarter = new SessionStarter (context, null);
		sessionStarter.start ();
	}

	/**
	 * convenience method to set each TextView to the given text color
	 * @param v view to start apply text color recursively
	 * @param color color to apply
	 */
	public static void setTextColorRecursive (View v, int color) {

		// Groups are only walked, never colored. Button extends TextView, so buttons inside get
		// the color too.
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0 ; i < vg.getChildCount() ; i++) {
				setTextColorRecursive(vg.getChildAt(i), color);
			}
		} else if (v instanceof TextView) {
			((TextView) v).setTextColor(color);
		}
	}

	/**
	 * convenience method to set each Button to the given background resource
	 */
	public static void setBackgroundRecursive (View v, int resourceId) {
		// Only Button leaves get the background, and the groups themselves keep theirs.
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0 ; i < vg.getChildCount() ; i++) {
				setBackgroundRecursive(vg.getChildAt(i), resourceId);
			}
		} else if (v instanceof Button) {
			((Button) v).setBackgroundResource(resourceId);
		}
	}

	/**
	 * convenience method to set each Button text label to the given string resource
	 */
	public static void setButtonTextRecursive (View v, int label) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0 ; i < vg.getChildCount() ; i++) {
				setButtonTextRecursive (vg.getChildAt(i), label);
			}
		} else if (v instanceof Button) {
			((Button) v).setText(label);
		}
	}

	/**
	 * A depth-first search that returns the first match, or null if none. A group whose own id
	 * matches is returned before its children are searched.
	 */
	public static View findViewByIdRecursive (View v, int id) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			if (vg.getId() == id) return vg;
			for (int i = 0 ; i < vg.getChildCount() ; i++) {
				View found = findViewByIdRecursive (vg.getChildAt(i), id);
				if (found != null) return found;
			}

		} else if (v.getId() == id) return v;
		return null;
	}

	/**
	 * convenience method to bind a resource view to an object<br>
	 * if it is not already bound like a ResourceView<br>
	 * even if it is, re-bind it to the new object
	 * @param c application context to create a new ResourceView if it is not already bound
	 * @param v to pass to the ResourceView or to create a new one
	 * @param listener to set
	 * @param o object to bind
	 * @return ResourceView if parameter view is a ResourceView it's rebound to the o parameter, else a new ResourceView
	 */
	public static ResourceView obtainResourceView (Context c, View v, ResourceViewListener listener, TransferItem o, int width, int height) {
		ResourceView view;
		// A view that is not a ResourceView is never reused. A new one is created and bound
		// instead.
		if (!(v instanceof ResourceView)) {
			view = RequestUtil.createResourceView (c, o, listener, width, height);
		} else {
			view = (ResourceView) v;
			// Listeners are compared by identity, and the old one is cleared only when a different
			// listener is passed.
			if (!(view.getListener() == listener)) {
				view.clearListener ();
				view.setListener (listener);
			}
			view.bind(o, width, height);
		}
		return view;
	}


	public static ResourceView createResourceView (Context c, TransferItem o, ResourceViewListener listener, int width, int height) {
		ResourceView v = new ResourceView (c, listener);
		v.bind (o, width, height);
		return v;
	}
	
	public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes uses the platform default charset, so the same text can hash differently on
            // platforms with different charsets.
            digest.update(s.getBytes());
            String hex = new String (Base64.encode(digest.digest(), 2));
            
            return hex;
        } catch (NoSuchAlgorithmException e) {
            // Returns null only when MD5 is unavailable.
            return null;
        }
    }
	
	/**
	 * HMAC-SHA1 signature of byte[] with a given byte[] key.
	 * 
	 * @param data
	 *            Data to sign using HMAC-SHA1
	 * @param key
	 *            signing key
	 * @return byte[] containing the signature
	 * @throws java.security.SignatureException
	 *             generating signature from data failed
	 */
	public static byte[] hmacSha1(byte[] data, byte[] key)
			throws SignatureException {
		// Any failure, including a null key, is rethrown as a SignatureException carrying only the
		// cause's message.
		try {

			// get an hmac_sha1 key from the raw key bytes
			final SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");

			// get an hmac_sha1 Mac instance and initialize with the signing
			// key
			final Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);

			// compute the hmac on input data bytes
			return mac.doFinal(data);

		} catch (final Exception e) {
			throw new SignatureException("Failed to generate HMAC : "
					+ e.getMessage());
		}
	}

    public static String signHmacBase64(String data, String key)
            throws SignatureException {
        // Both data and key are turned into bytes with the platform default charset.
        return new String(Base64.encode(hmacSha1(data.getBytes(), key.getBytes()), 2));
    }
	

	public static void copyStream(InputStream in, OutputStream out)
			throws IOException
		{
			// Neither stream is closed here, and the caller keeps ownership of both.
			final BufferedInputStream in2 = new BufferedInputStream(in, 4096);
			final BufferedOutputStream out2 = new BufferedOutputStream(out, 4096);
			final byte[] buffer = new byte[4096];
			int n = 0;
			while ((n = in2.read(buffer)) != -1) {
				out2.write(buffer, 0, n);
			}
			// Without this flush, bytes still in the 4096-byte buffer would not reach out before
			// returning.
			out2.flush();
		}
	

	/**
	 * Only IOException is swallowed, and other exceptions propagate.
	 */
	public static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (final IOException ignored) {}
		}
	}
			

	/**
	 * Swallows any Throwable, errors included.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (final Throwable ex) {
				// ignored
			}
		}
	}
	
	/**
	 * request must be set first, or this throws NullPointerException.
	 */
	public final void addHeader (String name, String value) {
        final BasicHeader header = new BasicHeader(name, value);
        request.addHeader(header);
    }

	/**
	 * Per-call state, filled in by executeRequest on its own instance.
	 */
	HttpResponse response;
	HttpClient httpClient;
	HttpUriRequest request;


	boolean multipart;
	MultipartEntity multipartEntity;


}
