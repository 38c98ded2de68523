/*
 * Adds no parsing of its own; parseResponse only delegates to the PdsResponse parse.
 */
package unnamed;

import org.json.JSONException;

public class ForgotPasswordResponse extends PdsResponse {

  public ForgotPasswordResponse() {
    Logger2.getInstance("Misc." + getClass().getSimpleName());
  }

  @Override public final void parseResponse(Object data) throws JSONException {
    super.parseResponse(data);
  }
}
