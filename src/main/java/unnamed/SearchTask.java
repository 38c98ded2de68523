/*
 * Search request whose type-209 packets go to an ItemIdsTask, which gathers the matching ids that
 * getResults returns. Each such packet is then signed over the version info, message type, subtype
 * and JSON text. onResponse records the server's error code and message, then throws
 * ErrorResponseException.
 */
package unnamed;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTask extends ResourceResponse {
	
	private Logger2 log = Logger2.getInstance("Business.P2P." + getClass().getSimpleName());
	
	public SearchTask(long parentId) {
		super(parentId);
	}
	
	@Override
	protected final ResourceSyncTask createTask() {
		return new ItemIdsTask(0);
	}
	
	@Override
	public final void onPacket(Object result, int msgType, int msgSubType) throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException, JSONException {
		if (result instanceof byte[]) {
			final String s = new String((byte[]) result);
			log.info("Resources length : " + ((byte[]) result).length);

			// An empty payload is dropped before JSON parsing.
			if (TextUtils.isEmpty(s))
				return;
		}
		final JSONObject jObj2 = new JSONObject(new String((byte[]) result));
		
		switch(msgType) {
			// Packets of other message types are parsed but otherwise ignored.
			case 209:
				task.syncResources(jObj2);
				//Add results to the list and sign it
				List data = buildVersionInfo();
				data.add(msgType);
				data.add(msgSubType);
				data.add(jObj2.toString());
				sign(data);
				break;
		}
	}

	@Override
	public final void onResponse(Object result, int status) throws JSONException {
		super.onResponse(result, status);
		final JSONObject jObj2 = new JSONObject(new String((byte[]) result));
		int errorCode = jObj2.getInt("code");
		this.errorCode = ServerErrorCode.fromCode(errorCode);
		errorMessage = jObj2.getString("msg");
		throw new ErrorResponseException("Error recieved while searching." + errorMessage);
	}
	
	public final List getResults() {
		// createTask here returns an ItemIdsTask, which this cast expects.
		return ((ItemIdsTask)task).getIds();
	}
}
