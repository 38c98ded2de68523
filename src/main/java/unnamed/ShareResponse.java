/*
 * Response to a share request. PdsResponse parses the common part first, and the new item's id is
 * read only when that reply reports success. type is fixed by the caller at construction and only
 * handed back.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareResponse extends PdsResponse {
	
	private long id;
	private int type;
	
	
	public ShareResponse(int type) {
		
		Logger2.getInstance("Business.P2P.Share." + getClass().getSimpleName());
		this.type = type;
	}
	
	@Override
	public final void parseResponse(Object o) throws JSONException {
		super.parseResponse(o);
		// id stays 0 unless a successful JSONObject response arrives. A missing "id" then throws
		// JSONException.
		if (o instanceof JSONObject && isSuccess()) {
			final JSONObject jObj = (JSONObject) o;
			id = jObj.getLong("id");
		}
	}

	public final long getId() {
		return id;
	}

	public final int getType() {
		return type;
	}
}
