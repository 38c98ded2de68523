/*
 * Posts a signed password-reset request that carries only the email and the client id. getResponse
 * creates one ForgotPasswordResponse and returns that same instance on every later call.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public final class ForgotPasswordRequest extends PdsRequest {

  private String email;

  public ForgotPasswordRequest(String email) {
    Logger2.getInstance("Misc." + getClass().getSimpleName());
    this.email = email;
  }

  @Override public final String getUrlPath() {
    return "https://api.mediahub.example/forgotpassword";
  }

  @Override public final void prepare() {
    Map params = new TreeMap();
    params.put("email", email);
    params.put("cid", "Android-1.0");
    // The signature covers email and cid, so it is added after both.
    params.put("sig", buildSignedQuery(params));
    requestBody = buildQueryString(params).getBytes();
  }

  @Override public final Response getResponse() {
    if (mResponse == null) {
      mResponse = new ForgotPasswordResponse();
    }
    return (ForgotPasswordResponse) mResponse;
  }
}
