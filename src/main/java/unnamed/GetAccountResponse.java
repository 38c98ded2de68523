/*
 * Runs the AccountSubscriptionParser parse and then parseResponse2 with no success check, unlike
 * AccountResponse.
 */
package unnamed;

import org.json.JSONException;

public class GetAccountResponse extends AccountSubscriptionParser {

  @Override public final void parseResponse(Object data) throws JSONException {
    super.parseResponse(data);
    parseResponse2(data);
  }
}
