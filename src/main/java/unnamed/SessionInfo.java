/*
 * After the base class parses a response, keeps the sid and uid strings from a successful
 * JSONObject response, then passes it on through parseResponse2.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionInfo extends AccountSubscriptionParser {

	private String sid, uid;
	
	public SessionInfo() {
		Logger2.getInstance("Misc." + getClass().getSimpleName());
	}

	@Override
	public final void parseResponse(Object response) throws JSONException {
		super.parseResponse(response);
		if (response instanceof JSONObject && isSuccess()) {
			final JSONObject jArr = (JSONObject) response;
			
			// Each key is optional. A missing key leaves the earlier value in place, which is null
			// before any response.
			if (jArr.has("sid")) {
				sid = jArr.getString("sid");
			}

			if (jArr.has("uid")) {
				uid = jArr.getString("uid");
			}
			
			parseResponse2(response);
            
		}
	}

	public final String getSid() {
		return sid;
	}

	public final String getUid() {
		return uid;
	}
}
