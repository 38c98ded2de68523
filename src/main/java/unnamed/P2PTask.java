/*
 * Base for requests sent to the HomeBase over the peer-to-peer channel. resolveHomeBase finds the
 * target server, either from the database or by a synchronous GetServerRequest. It runs connection
 * discovery when the server has no connection type, and it records the server's uuid as host.
 * setHost copies that host into the response's session id, which both buildVersionInfo methods
 * then use. P2PService executes these tasks unless service was assigned first.
 */
package unnamed;

import com.galririx.state.GalririxApplication;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

/**
 * <p>
 * This class represents a task that is be executed using the P2P communication mode. At execution time, it will compute
 * the task data and transmit it over proper channel, while waiting for the response and notifying the listener if it is
 * the case. To add listener that will be notified when the task is finished or to start the task, its parent
 * {@link Request} class must be used.
 */
public abstract class P2PTask extends Request
{
	/**
	 * <p>
	 * This is the service that will execute this task.
	 */
	protected RequestService service;


	/**
	 * <p>
	 * Generic task configuration.
	 */
	private Logger2 logger = Logger2.getInstance("Business.P2P." + getClass().getSimpleName());
	private String host;
	public byte[] data;

	protected HomeBaseServer resolveHomeBase() throws InterruptedException, ExecutionException
	{
		HomeBaseServer server;
		// The read happens under ConnectionDiscoveryTask.LOCK, the lock that discovery also uses.
		synchronized (ConnectionDiscoveryTask.LOCK)
		{
			server = DatabaseManager.getCurrentHomebase();
		}
		if (server == null)
		{
			logger.info("Home base Ip and port is not in Preferences, so requesting from PDS. " + "request: " + this);
			// Blocks this thread until the nested request finishes; the first listed server is
			// taken and saved.
			ServersResponse response = (ServersResponse) (new GetServerRequest()).executeTaskSync();
			server = (HomeBaseServer) response.getServers().get(0);
			if (server != null)
				DatabaseManager.updateHomebase(server);
		}
		if (server != null && server.getConnType() == ConnectionType.None)
		{
			// File downloads skip discovery and return the server as is, without setHost.
			if (this instanceof FileDownloadRequest)
			{
				return server;
			}
			ConnectionDiscoveryTask task = new ConnectionDiscoveryTask(server, true);
			GalririxApplication.getInstance().notifyDataLoaded();
			// Discovery runs synchronously; when it fails the method returns null and host is left
			// unchanged.
			ClientHolder holder = (ClientHolder) task.executeTaskSync();
			if (holder.isSuccess())
			{
				server = holder.getClient();
				DatabaseManager.saveHomebase(server);
				GalririxApplication.getInstance().notifyHomebaseReady();
			}
			else
			{
				server = null;
			}
		}
		if (server != null)
			setHost(server.getUuid());
		return server;
	}

	protected final void setHost(final String uuid)
	{
		// mResponse must already be a HomeBaseResponse, or this cast throws ClassCastException.
		this.host = uuid;
		((HomeBaseResponse) mResponse).sessionId = host;
	}

	/**
	 * Unlike HomeBaseResponse.sign, this uses the client signing prefix and returns the signature
	 * instead of storing it.
	 */
	protected final byte[] sign(final List params) throws InvalidKeyException, NoSuchAlgorithmException
	{
		String paramsStr = ByteFormatter.joinParams(params);
		byte[] sig = ByteFormatter
				.signBytes("CLIENT_SIGNING_KEY" + getSigningSecret(), paramsStr);
		return sig;
	}

	protected final List buildVersionInfo()
	{
		List info = new ArrayList();
		info.add("Android-1.0");
		// host is null until setHost has run.
		info.add(host);
		return info;
	}

	public abstract byte[] buildBody(String secretKey) throws  IOException,
			InvalidKeyException, NoSuchAlgorithmException;

	public final byte[] getData()
	{
		return data;
	}

	public final int getDataLength()
	{
		// Returns 0 when no data has been set.
		return data != null ? data.length : 0;
	}

	public abstract void execute() throws IOException, InterruptedException,
			InvalidKeyException, NoSuchAlgorithmException, ExecutionException, JSONException;

	public abstract int getMessageType();

	public boolean isSecure()
	{
		return false;
	}

	@Override
	public RequestService getService()
	{
		// Falls back to the P2PService singleton on first use, so service can be assigned
		// beforehand to route the task elsewhere.
		if (service == null)
			service = P2PService.getInstance();
		return service;
	}

	public boolean isAuthRequired()
	{
		return false;
	}

	protected String getSigningSecret()
	{
		GalririxUser user = AppPreferences.getAccountCredentials();
		return user.email + ":" + user.password;
	}

	protected boolean needsSession()
	{
		return false;
	}
}
