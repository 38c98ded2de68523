/*
 * Ends a session by sending the given session and user IDs with the client ID and a signature; the
 * response is an EmptyResponse. The IDs come from the constructor rather than from stored
 * preferences, so the caller chooses which session is ended.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public final class LogoutRequest extends PdsRequest {
	private String sessionId;
	private String userId;
	private Logger2 log = Logger2.getInstance("Misc." + getClass().getSimpleName());

	public LogoutRequest(String callingUserId, String sessionId) {
		log.info("Creating Logout request");
		mPriority = 1;
		this.userId = callingUserId;
		this.sessionId = sessionId;
	}

	@Override
	public final String getUrlPath() {
		return "https://api.homecloud.example/logout";
	}

	@Override
	public final void prepare() {
		Map params = new TreeMap();
		params.put("sid", sessionId);
		params.put("uid", userId);
		params.put("cid", "Android-1.0");
		// The signature covers sid, uid and cid, the parameters present before sig is added.
		params.put("sig", buildSignedQuery(params));

		requestBody = buildQueryString(params).getBytes();
	}

	@Override
	public final Response getResponse() {
		if (mResponse == null) {
			mResponse = new EmptyResponse();
		}

		return (EmptyResponse) mResponse;
	}
}
