/*
 * Sends a signed request that deletes one inbox message, identified by its message id, using the
 * stored session and user ids. getResponse lazily creates one PostDownloadCallback bound to the
 * same message and returns it on later calls.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public final class DeleteInboxRequest extends PdsRequest {

  private ShareNotification message;

  public DeleteInboxRequest(ShareNotification message) {
    Logger2.getInstance("Business.PDS." + getClass().getSimpleName());
    this.message = message;
  }

  @Override public final String getUrlPath() {
    return "https://api.mediahub.example/inbox/delete";
  }

  @Override public final void prepare() {
    Map params = new TreeMap();
    params.put("sid", AppPreferences.getSessionId());
    params.put("uid", AppPreferences.getStoredUserId());
    params.put("mid", String.valueOf(message.getMessageId()));
    params.put("cid", "Android-1.0");
    // The signature is computed over the four entries above, so it is added last.
    params.put("sig", buildSignedQuery(params));
    requestBody = buildQueryString(params).getBytes();
  }

  @Override public final Response getResponse() {
    if (mResponse == null) {
      mResponse = new PostDownloadCallback(message);
    }
    return (PostDownloadCallback) mResponse;
  }
}
