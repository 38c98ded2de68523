/*
 * Builds a signed GET request for inbox entries for the stored user and session, with type set to
 * 3. A lazily created InboxResponse handles the reply.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public final class InboxRequest extends PdsRequest {

  @Override public final String getUrlPath() {
    return "https://api.mediahub.example/inbox/";
  }

  @Override public final String getHttpMethod() {
    return "GET";
  }

  @Override public final void prepare() {
    Map params = new TreeMap();
    params.put("uid", AppPreferences.getStoredUserId());
    params.put("sid", AppPreferences.getSessionId());

    long lastChangeId = AppPreferences.getMessagesLastChangeId();
    // A stored change id of -1 leaves lid out. Any other value is sent, which ties the request to
    // the highest change id that InboxResponse last recorded.
    if (lastChangeId != -1) {
      params.put("lid", String.valueOf(lastChangeId));
    }
    params.put("type", "3");
    params.put("cid", "Android-1.0");
    params.put("sig", buildSignedQuery(params));
    requestBody = buildQueryString(params).getBytes();
  }

  @Override public final Response getResponse() {
    if (mResponse == null) {
      mResponse = new InboxResponse();
    }
    return (InboxResponse) mResponse;
  }
}
