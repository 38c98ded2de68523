/*
 * Marks one inbox message read or unread on the server. The constructor sets the flag on the local
 * message at once, before any request is sent. prepare signs the session, user, message ID,
 * operation and client ID. The response is a MessageReceivedResponse for the same message.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public final class InboxMarkRequest extends PdsRequest {
	private ShareNotification message;
	private boolean read;

	public InboxMarkRequest(ShareNotification msg, boolean status) {
		Logger2.getInstance("Business.PDS."+getClass().getSimpleName());
		message = msg;
		read = status;
		message.setRead(read);
	}

	@Override
	public final String getUrlPath() {
		return "https://api.homecloud.example/inbox/mark";
	}

	@Override
	public final void prepare() {
		Map params = new TreeMap();
		params.put("sid", AppPreferences.getSessionId());
		params.put("uid", AppPreferences.getStoredUserId());
		params.put("mid", String.valueOf(message.getMessageId()));
		// oid is the word read or unread.
		params.put("oid", read ? "read" : "unread");
		params.put("cid", "Android-1.0");
		params.put("sig", buildSignedQuery(params));

		requestBody = buildQueryString(params).getBytes();
	}

	@Override
	public final Response getResponse() {
		if (mResponse == null) {
			mResponse = new MessageReceivedResponse(message);
		}

		return (MessageReceivedResponse) mResponse;
	}

}
