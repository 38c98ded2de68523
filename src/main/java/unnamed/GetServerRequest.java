/*
 * Builds the signed form-style request that fetches the user's server list. prepare adds session,
 * user, wallpaper, picture version and density parameters only when both the session ID and the
 * user ID are stored. It adds the secret when one was given, then always adds the client ID and a
 * signature over the sorted parameters. The response is a ServersResponse told whether no secret
 * was set.
 */
package unnamed;

import android.text.TextUtils;

import com.galririx.state.GalririxApplication;

import java.util.Map;
import java.util.TreeMap;

public final class GetServerRequest extends PdsRequest {
	private String secret;
	
	public GetServerRequest() {
		Logger2.getInstance("Misc." + getClass().getSimpleName());
	}
	
	public GetServerRequest(String secret) {
		Logger2.getInstance("Misc." + getClass().getSimpleName());
		this.secret = secret;
	}

	@Override
	public final String getUrlPath() {
		return "https://api.homecloud.example/server/getserver";
	}

	@Override
	public final void prepare() {
		// A TreeMap keeps parameters sorted by name, which gives the signature and the query
		// string a fixed order.
		Map params = new TreeMap();
		String sessionId = AppPreferences.getSessionId();
		String callingUserId = AppPreferences.getStoredUserId();

		// Without a stored session and user, only cid and sig are sent.
		if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(callingUserId)) {
			params.put("sid", AppPreferences.getSessionId());
			params.put("uid", AppPreferences.getStoredUserId());
			params.put("wallpaper", "1");
			params.put("pictures_version",
					String.valueOf(AppPreferences.getPicturesVersion()));
			params.put("pictures_size", GalririxApplication.getInstance()
					.getDensityBucket());
			if (!TextUtils.isEmpty(secret)) {
				params.put("secret", secret);
			}
		}

		params.put("cid", "Android-1.0");
		// The signature is computed before sig is inserted, so it covers every other parameter.
		params.put("sig", this.buildSignedQuery(params));

		requestBody = this.buildQueryString(params).getBytes();
	}

	@Override
	public final Response getResponse() {
		if (mResponse == null) {
			// True only for a null secret; an empty non-null secret gives false even though no
			// secret parameter is sent.
			mResponse = new ServersResponse(secret==null);
		}

		return (ServersResponse) mResponse;
	}

}
