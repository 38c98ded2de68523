/*
 * After a successful parse, writes the held ShareNotification back through
 * DatabaseManager.updateMessage. An unsuccessful reply leaves the database untouched.
 */
package unnamed;

import org.json.JSONException;

public class MessageReceivedResponse extends PdsResponse {

  private ShareNotification message;

  public MessageReceivedResponse(ShareNotification message) {
    Logger2.getInstance("Business.PDS." + getClass().getSimpleName());
    this.message = message;
  }

  @Override public final void parseResponse(Object data) throws JSONException {
    super.parseResponse(data);
    if (isSuccess()) {
      DatabaseManager.updateMessage(message);
    }
  }

  public final ShareNotification getMessage() {
    return message;
  }
}
