/*
 * Parses an account reply. After the superclass parse, and only when the reply is a JSON object
 * and isSuccess holds, it copies the session id, user id and first and last name into fields when
 * those keys are present, then passes the same data to parseResponse2. A missing key leaves its
 * field unchanged, null by default.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountResponse extends AccountSubscriptionParser {

  private String firstName;
  private String lastName;
  private String userId;
  private String sessionId;

  public AccountResponse() {
    Logger2.getInstance("Misc." + getClass().getSimpleName());
  }

  @Override public final void parseResponse(Object data) throws JSONException {
    super.parseResponse(data);

    // The superclass parse runs first so isSuccess reflects this reply; on failure no field
    // changes and parseResponse2 is skipped.
    if (data instanceof JSONObject && isSuccess()) {
      JSONObject response = (JSONObject) data;
      if (response.has("sid")) {
        sessionId = response.getString("sid");
      }
      if (response.has("uid")) {
        userId = response.getString("uid");
      }
      if (response.has("details")) {
        JSONObject details = response.getJSONObject("details");
        if (details.has("fname")) {
          firstName = details.getString("fname");
        }
        if (details.has("lname")) {
          lastName = details.getString("lname");
        }
      }
      parseResponse2(data);
    }
  }

  public final String getSessionId() {
    return sessionId;
  }

  public final String getUserId() {
    return userId;
  }

  public final String getFirstName() {
    return firstName;
  }

  public final String getLastName() {
    return lastName;
  }
}
