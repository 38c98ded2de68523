/*
 * Asks a home base for download info about one file. execute reads the current home base from the
 * database and sends its UUID and database version with the file's key and name as JSON.
 * resolveHomeBase reuses that cached home base when it has the same UUID as the target. Otherwise
 * it runs a ConnectionDiscoveryTask synchronously to find a route. The response is an
 * LteDownloadResponse for the file.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public final class FileInfoRequest extends P2PTask {
	private HomeBaseServer connection;
	private HomeBaseServer cached;
	private TransferItem file;
	
	public FileInfoRequest(TransferItem file, HomeBaseServer hbs) {
		connection = hbs;
		this.file = file;
		mPriority = 5;
	}
	
	@Override
	protected final HomeBaseServer resolveHomeBase() throws InterruptedException, ExecutionException {
		// Get current homebase
		if (cached == null || !cached.getUuid().equals(connection.getUuid())) {
			ConnectionDiscoveryTask discover = new ConnectionDiscoveryTask(connection);
			connection = ((ClientHolder)discover.executeTaskSync()).getClient();
		} else {
			connection = cached;
		}
		// The host is the UUID of whichever server was chosen.
		setHost(connection.getUuid());
		
		return connection;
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
		// The current home base is used without a null check, so one must exist when execute runs.
		cached = DatabaseManager.getCurrentHomebase();
		JSONObject json = new JSONObject();
		
		json.put("uuid", cached.getUuid());
		json.put("dbVersion", cached.getDbVersion());
		json.put("sourceId", file.getKey());
		json.put("filename", file.getName());

		data = json.toString().getBytes();
	}

	@Override
	public final int getMessageType() {
		return 0xDC;
	}

	@Override
	public final Response getResponse() {
		if (mResponse == null) {
			mResponse = new LteDownloadResponse(file);
		}
		
		return (LteDownloadResponse) mResponse;
	}
}
