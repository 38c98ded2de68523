/*
 * Builds a keyword search message of type 208. execute serializes the scope, keyword and a count
 * of 100 as JSON into data, and buildBody signs the version info, auth key, type, data length and
 * that JSON text. getResponse creates one SearchTask for the scope and reuses it.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that searches for files by keyword within a scope.
 */
public final class SearchRequest extends P2PTask {

	private String keyword;
	private long scope;

	/**
	 * Instantiates a new search request.
	 */
	public SearchRequest(String keyword, long scope) {
		super();
		Logger2.getInstance("Business.P2P." + getClass().getSimpleName());
		this.keyword = keyword;
		this.scope = scope;
	}

	@Override
	public final byte[] buildBody(String authKey)  throws InvalidKeyException, NoSuchAlgorithmException {
		// buildBody reads data, which execute fills, so execute has to run first; the order of
		// these entries is the order passed to sign.
		List datas = buildVersionInfo();
		datas.add(authKey);
		datas.add(Integer.valueOf(208));
		datas.add(Integer.valueOf(getDataLength()));
		datas.add(new String(data));

                return sign
		( datas);

	}

	@Override
	public final void execute() throws JSONException {

		String message;

		JSONObject jo = new JSONObject();
		jo.put("scope", scope);
		jo.put("keyword", keyword);
		jo.put("count", 100);
		message = jo.toString();
		data = message.getBytes();
	}

	@Override
	public final int getMessageType() {
		return 208;
	}

	@Override
	public final Response getResponse() {
		// Created once and cached in mResponse, so repeated calls return the same task.
		if ( mResponse == null)
			mResponse = new SearchTask( scope);
		return (SearchTask)mResponse;
	}
}
