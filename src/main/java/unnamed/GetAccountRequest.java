/*
 * Builds the signed request that fetches account details and returns the result through a lazily
 * created GetAccountResponse.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

public final class GetAccountRequest extends PdsRequest {

  public GetAccountRequest() {
    Logger2.getInstance("Misc." + getClass().getSimpleName());
  }

  @Override public final String getUrlPath() {
    return "https://api.mediahub.example/user/getaccount";
  }

  @Override public final void prepare() {
    Map params = new TreeMap();
    String sid = AppPreferences.getSessionId();
    String uid = AppPreferences.getStoredUserId();
    // Session and user ids are sent only as a pair. If either stored value is null or empty,
    // TextUtils.isEmpty is true, neither id is added and the signed body carries only cid.
    if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(uid)) {
      params.put("sid", AppPreferences.getSessionId());
      params.put("uid", AppPreferences.getStoredUserId());
    }
    params.put("cid", "Android-1.0");
    params.put("sig", buildSignedQuery(params));
    requestBody = buildQueryString(params).getBytes();
  }

  @Override public final Response getResponse() {
    if (mResponse == null) {
      mResponse = new GetAccountResponse();
    }
    return (GetAccountResponse) mResponse;
  }
}
