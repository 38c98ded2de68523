/*
 * Handles a stat packet: it parses the bytes as JSON, requires a stat field, then signs a list
 * made of the version info, message type, subtype and JSON text. cancel does nothing.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatResponseHandler extends HomeBaseResponse {
	
	@Override
	public final String getSigningSecret() {
		return "";
	}
	
	@Override
	public final void onPacket(Object result, int msgType, int msgSubType) throws InvalidKeyException, NoSuchAlgorithmException, JSONException {
		JSONObject json = new JSONObject(new String((byte[])result));
		// The value is read only so that a missing field fails with JSONException.
		json.getString("stat");
	
		//Build the data list to sign the response
		List data = buildVersionInfo();
		data.add(msgType);
		data.add(msgSubType);
		data.add(json.toString());
		
		sign(data);
	}
	
	@Override
	public final void cancel() {
		
	}
}
