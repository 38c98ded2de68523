/*
 * Base peer-to-peer request that lists resources under a scope. It always requires auth and a
 * session, and it runs on the P2PService instance. It sends the scope, the stored home-base sync
 * position as mid, and ipp 500 as JSON. The ResourceResponse is seeded with that sync position,
 * and FolderShareRequest overrides the payload and response.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScopeRequest extends P2PTask {
	protected long scope;

	@Override
	public final boolean isAuthRequired() {
		return true;
	}

	@Override
	protected final boolean needsSession() {
		return true;
	}

	public ScopeRequest(long scope) {
		this.scope = scope;
		mPriority = 1;
	}

	@Override
	public byte[] buildBody(String sessionId) throws InvalidKeyException,
			NoSuchAlgorithmException {
		List contents = buildVersionInfo();
		contents.add(sessionId);
		contents.add(getMessageType());
		contents.add(getDataLength());
		contents.add(new String(data));
		
		return sign(contents);
	}

	@Override
	public void execute() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("scope", scope);
		// getListResponse reads the sync position again, so if it changes between execute and the
		// first getListResponse call, the two values differ.
		json.put("mid", AppPreferences.getHbSyncPosition());
		json.put("ipp", 500);
		data = json.toString().getBytes();
	}

	@Override
	public final int getMessageType() {
		return 0xC1;
	}

	@Override
	public Response getResponse() {
		return getListResponse();
	}

	@Override
	public RequestService getService() {
		// Created lazily on first use and reused afterwards.
		if (service == null) {
			service = P2PService.getInstance();
		}

		return service;
	}
	
	public ResourceResponse getListResponse() {
		if (mResponse == null) {
			mResponse = new ResourceResponse(AppPreferences.getHbSyncPosition());
		}

		return (ResourceResponse) mResponse;
	}
}
