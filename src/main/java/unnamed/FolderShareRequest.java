/*
 * Lists a shared folder held by another home base. resolveHomeBase finds the home base named by
 * the share message. A known one has its name copied onto the message. An unknown one is looked up
 * in the server list using the share passphrase, checked against the record's hbDbVersion, and
 * swapped for the current home base when the UUIDs match. Then a ConnectionDiscoveryTask finds a
 * route and sets the host. execute sends the folder scope and passphrase as JSON; both the
 * response and the signing secret come from the ResourceRecord.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public final class FolderShareRequest extends ScopeRequest {
	private ResourceRecord file;
	private long folderId;
	private Callback folder;

	@Override
	protected final HomeBaseServer resolveHomeBase() throws InterruptedException, ExecutionException {
		// The message is looked up by folderId, and its hbId names the home base.
		ShareNotification message = DatabaseManager
				.getMessageById(folderId);
		HomeBaseServer removed = DatabaseManager
				.getHomebaseById(message.getHbId());

		if (removed != null) {
			message.setHbName(removed.getName());
			DatabaseManager.updateMessage(message);
		} else {
			// Queries the server list with the passphrase sent as the secret parameter.
			GetServerRequest secretQuery = new GetServerRequest(file.getPassphrase());

			ServersResponse response = null;
			try {
				response = (ServersResponse) secretQuery.executeTaskSync();
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			} catch (ExecutionException e) {
				e.printStackTrace();
				throw e;
			}

			// A missing or empty list throws InvalidShareException; otherwise only the first
			// server is used.
			if (response.getServers() == null
					|| response.getServers().isEmpty()) {
				throw new InvalidShareException(
						"Invalid share");
			}

			removed = (HomeBaseServer) response.getServers().get(0);
			message.setHbName(removed.getName());
			DatabaseManager.updateMessage(message);

			// The share is accepted only when the server's old db version equals the file's hbDbVersion.
			if (!removed.getDbVersion().equals(file.getHbDbVersion())) {
				throw new InvalidShareException(
						"Invalid share");
			}

			HomeBaseServer existing = DatabaseManager.getCurrentHomebase();

			// The stored current home-base object is used when it is the same server, so discovery
			// works on that object.
			if (existing != null && existing.getUuid().equals(removed.getUuid())) {
				removed = existing;
			}
		}

		// Discovery runs synchronously, so this method blocks until a route is chosen.
		ConnectionDiscoveryTask verifyAccess = new ConnectionDiscoveryTask(removed);
		ClientHolder result = (ClientHolder) verifyAccess
				.executeTaskSync();
		HomeBaseServer online = result.getClient();

		setHost(online.getUuid());

		return online;
	}

	@Override
	public final byte[] buildBody(String sessionId) throws InvalidKeyException,
			NoSuchAlgorithmException {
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
		// mid carries the record's total byte count, and scope holds the file key passed to the
		// super constructor; ipp is fixed at 500.
		json.put("mid", file.getTotalBytes());
		json.put("ipp", 500);
		json.put("folderID", scope);
		json.put("secretKey", file.getPassphrase());
		data = json.toString().getBytes();
	}

	public FolderShareRequest(ResourceRecord file, long folderId,
			Callback folder) {
		super(file.getKey());
		this.file = file;
		this.folderId = folderId;
		this.folder = folder;
	}

	@Override
	public final Response getResponse() {
		return getListResponse();
	}

	@Override
	public final ResourceResponse getListResponse() {
		if (mResponse == null) {
			mResponse = new LocalResourceResponse(file, folderId, folder);
		}

		return (ResourceResponse) mResponse;
	}

	@Override
	public final String getSigningSecret() {
		return file.getPassphrase();
	}
}
