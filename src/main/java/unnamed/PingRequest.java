/*
 * Sends an empty peer-to-peer message to a given server copy to test one route. resolveHomeBase
 * returns the copy exactly as passed, so the ConnectionType that ConnectionDiscoveryTask set on it
 * decides the route, and no discovery happens here. The body carries only version info, session
 * ID, message type and data length.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class PingRequest extends P2PTask {
	private HomeBaseServer connection;
	
	public PingRequest(HomeBaseServer connection) {
		this.connection = connection;
	}

	@Override
	protected final HomeBaseServer resolveHomeBase() {
		setHost(connection.getUuid());
		return connection;
	}

	@Override
	public final byte[] buildBody(String sessionId) throws InvalidKeyException, NoSuchAlgorithmException {
		List contents = buildVersionInfo();
		
		contents.add(sessionId);
		contents.add(getMessageType());
		contents.add(getDataLength());
		
		return sign(contents);
	}

	@Override
	public final void execute() {
		// There is no payload, so the body ends after the length field.
		data = new byte[0];
	}

	@Override
	public final int getMessageType() {
		return 0xC0;
	}

	@Override
	public final Response getResponse() {
		if (mResponse == null) {
			mResponse = new StatResponseHandler();
		}
		
		return (StatResponseHandler) mResponse;
	}

	@Override
	protected final String getSigningSecret() {
		return "";
	}
}
