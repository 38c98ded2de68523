/*
 * Handles a home-base reply by parsing the packet bytes as JSON and reading its ip and port
 * fields; cancel does nothing.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfoHandler extends HomeBaseResponse {
	
	@Override
	public final void onPacket(Object result, int msgType, int msgSubType) throws JSONException {
		JSONObject json = new JSONObject(new String((byte[])result));
		String ip = json.getString("ip");
		int port = json.getInt("port");
	}

	@Override
	public final void cancel() {
		
	}
}
