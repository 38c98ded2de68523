/*
 * Sends a subscription-cancel request whose body holds only cancel_subscription=true and the
 * purchase token. getResponse creates a GatedResponseHandler(true) once and reuses it on later
 * calls.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public final class UpdateAccountRequest2 extends PdsRequest {

  private String purchaseToken;

  public UpdateAccountRequest2(String purchaseToken) {
    this.purchaseToken = purchaseToken;
  }

  @Override public final String getUrlPath() {
    return "https://api.mediahub.example/user/updateaccount";
  }

  @Override public final void prepare() {
    Map params = new TreeMap();
    params.put("cancel_subscription", String.valueOf(true));
    params.put("purchase_token", purchaseToken);
    requestBody = buildQueryString(params).getBytes();
  }

  @Override public final Response getResponse() {
    if (mResponse == null) {
      mResponse = new GatedResponseHandler(true);
    }
    return (GatedResponseHandler) mResponse;
  }
}
