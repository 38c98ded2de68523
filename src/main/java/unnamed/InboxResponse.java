/*
 * Turns the reply's "list" array into ShareNotification objects. applyChange is called on each
 * one, and every message whose change type is not Delete is kept in items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxResponse extends PdsResponse {

  private List items;

  public InboxResponse() {
    Logger2.getInstance("Misc." + getClass().getSimpleName());
    items = new ArrayList();
  }

  @Override public final void parseResponse(Object data) throws JSONException {
    super.parseResponse(data);

    if (isSuccess() && data instanceof JSONObject) {
      JSONArray messages = ((JSONObject) data).getJSONArray("list");
      // Tracks the highest change id seen and stores it as soon as it rises. For example, a stored
      // 10 with messages 12 then 11 ends at 12; InboxRequest sends this value on the next request.
      long lastChangeId = AppPreferences.getMessagesLastChangeId();
      for (int i = 0; i < messages.length(); i++) {
        ShareNotification message = ShareNotification.fromJson(messages.getJSONObject(i));
        message.applyChange();
        long messageChangeId = message.getChangeId();
        if (messageChangeId > lastChangeId) {
          lastChangeId = messageChangeId;
          AppPreferences.setMessagesLastChangeId(lastChangeId);
        }

        if (message.getChangeType() != ChangeType.Delete) {
          items.add(message);
        }
      }
    }
  }
}
