/*
 * Sends a peer-to-peer message that sets favorite flags on items. execute turns the map of
 * TransferItem to flag into JSON whose res array holds one id/isFavorite pair per key. buildBody
 * signs the version info, session ID, message type, data length and that JSON text. The response
 * is a StatusResponse built from the same map.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FavoriteUpdateRequest extends P2PTask {
	private Map favorites;
	
	public FavoriteUpdateRequest(Map favorites) {
		Logger2.getInstance("Business.P2P."+getClass().getSimpleName());
		this.favorites = favorites;
	}

	@Override
	public final byte[] buildBody(String sessionId) throws InvalidKeyException, NoSuchAlgorithmException {
		List contents = buildVersionInfo();
		contents.add(sessionId);
		contents.add(getMessageType());
		contents.add(getDataLength());
		contents.add(new String(data));
		
		return sign(contents);
	}

	@Override
	public final void execute() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		// Order follows the map's key set; an empty map sends an empty res array.
		for (TransferItem fi : (Set<TransferItem>)favorites.keySet()) {
			JSONObject resFav = new JSONObject();
			resFav.put("id", fi.getKey());
			resFav.put("isFavorite", favorites.get(fi));
			array.put(resFav);
		}
		json.put("res", array);
		// buildBody turns data back into a String, so execute must run before buildBody.
		data = json.toString().getBytes();
	}

	@Override
	public final int getMessageType() {
		return 0xCC;
	}

	@Override
	public final Response getResponse() {
		if (mResponse == null) {
			mResponse = new StatusResponse(favorites);
		}
		
		return (StatusResponse) mResponse;
	}
}
