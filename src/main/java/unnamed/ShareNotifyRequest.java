/*
 * Tells the server about a share of a file. It sends session, user, file ID, share ID and an
 * access code with the client ID and a signature; the response is a VoidResponse.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public final class ShareNotifyRequest extends PdsRequest {
	private String sessionId;
	private String userId;
	private long fileId;
	private long shareId;
	private boolean readOnly;
	private Logger2 log = Logger2.getInstance("Misc." + getClass().getSimpleName());

	public ShareNotifyRequest(String callingUserId, String sessionId,
			long fileId, long shareId, boolean readOnly) {
		log.info("Creating Share Notification request");
		mPriority = 1;
		this.userId = callingUserId;
		this.sessionId = sessionId;
		this.fileId = fileId;
		this.shareId = shareId;
		this.readOnly = readOnly;
	}

	@Override
	public final String getUrlPath() {
		return "https://api.homecloud.example/share/notify";
	}

	@Override
	public final void prepare() {
		Map params = new TreeMap();
		params.put("sid", sessionId);
		params.put("uid", userId);
		params.put("fid", String.valueOf(fileId));
		params.put("shid", String.valueOf(shareId));
		// oid is 1 for read-only shares and 2 otherwise.
		params.put("oid", readOnly ? "1" : "2");
		params.put("cid", "Android-1.0");
		params.put("sig", buildSignedQuery(params));

		requestBody = buildQueryString(params).getBytes();
	}

	@Override
	public final Response getResponse() {
		if (mResponse == null) {
			mResponse = new VoidResponse();
		}

		return (VoidResponse) mResponse;
	}
}
