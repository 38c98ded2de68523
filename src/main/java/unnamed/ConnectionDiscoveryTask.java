/*
 * Determines which route reaches a home-base server by pinging copies of it over the local,
 * external and relay routes, and keeps the first route that answers. Construction marks the server
 * as Discovering and saves it. process then does four things in order: it can refresh the server
 * record from the server list, fire the pings through a shared DiscoveryListener, poll that
 * listener until it reports done, and store and save the chosen ConnectionType. A static list of
 * UUIDs skips a second discovery of the same server. The static LOCK is held for the whole run, so
 * discoveries run one at a time across instances.
 */
package unnamed;

import android.content.Context;

import com.galririx.state.GalririxApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class ConnectionDiscoveryTask extends LocalTask {
	/**
	 * Held for the whole body of process, so at most one discovery runs at a time.
	 */
	public static final Object LOCK = new Object();
	/**
	 * UUIDs of servers under discovery; process adds entries inside LOCK and removes them in its
	 * finally block.
	 */
	private static List inProgress = new ArrayList();
	/**
	 * One listener per task; process resets its direct and relay IDs before pinging.
	 */
	private final DiscoveryListener listener = new DiscoveryListener();
	private HomeBaseServer connection;
	private boolean refresh;
	private Logger2 log = Logger2.getInstance("Misc." + getClass().getSimpleName());
	
	/**
	 * startDiscovery runs here, so the server is saved as Discovering as soon as the task is
	 * created, before it runs.
	 */
	public ConnectionDiscoveryTask(HomeBaseServer connection) {
		this.connection = connection;
		startDiscovery();
	}

	/**
	 * This variant also fetches a fresh copy of the server from the server list before pinging.
	 */
	public ConnectionDiscoveryTask(HomeBaseServer connection, boolean refresh) {
		this.refresh = true;
		this.connection = connection;
		startDiscovery();
	}

	/**
	 * Flags the server as Discovering and persists it, so anything reading the database sees that
	 * discovery is underway.
	 */
	private void startDiscovery() {
		connection.setConnType(ConnectionType.Discovering);
		DatabaseManager.saveHomebase(connection);
	}

	/**
	 * Lazily creates the ClientHolder around the current connection; getResponse and
	 * getLocalResponse both return this one object.
	 */
	private ClientHolder getDiscoveryResponse() {
		if (mResponse == null) {
			mResponse = new ClientHolder(connection);
		}

		return (ClientHolder) mResponse;
	}

	@Override
	public final LocalResponse getLocalResponse() {
		return getDiscoveryResponse();
	}

	@Override
	public final Response getResponse() {
		return getDiscoveryResponse();
	}

	@Override
	protected final void process() throws InterruptedException, ExecutionException {
		// A server already listed as in progress returns at once without sending any ping.
		if (inProgress.contains(connection.getUuid())) {
			return;
		}

		// The UUID is captured before the refresh step can replace connection, so the finally
		// block removes the same entry that was added.
		final String uuid = connection.getUuid();
		try {
			synchronized (LOCK) {
				inProgress.add(connection.getUuid());

				if (refresh) {
					log.info("Discovery: getting refreshed info from PDS");
					
					// Replaces connection with the listed server whose UUID matches ignoring case;
					// the holder is pointed at it so the caller gets the fresh object, and it is
					// saved as Discovering again.
					GetServerRequest refresh = new GetServerRequest();
					ServersResponse response = (ServersResponse) refresh.executeTaskSync();

					for (HomeBaseServer hbs : (List<HomeBaseServer>) response.getServers()) {
						if (hbs.getUuid().equalsIgnoreCase(connection.getUuid())) {
							connection = hbs;
							((ClientHolder) mResponse).setClient(connection);
							connection.setSelected(true);
							startDiscovery();
							break;
						}
					}
				}

				// Both listener IDs are set to 0 rather than -1, so the listener cannot see all
				// three IDs as -1 and finish before the external and relay steps have decided
				// their IDs.
				connection.setConnType(ConnectionType.None);

				listener.setDirectRequestId(0);
				listener.setRelayRequestId(0);

				// Check local and external/relay in parallel

				if (!ByteFormatter.isBlocked(
						GalririxApplication.getInstance().getApplicationContext(), 
						Integer.valueOf(0))) {
					// The ping uses a copy set to Local, so the saved connection keeps its own
					// type; localId is assigned under the listener's monitor, which stops a fast
					// reply from being matched before the ID is stored.
					HomeBaseServer local = connection.copy();
					log.info("Discovery: Getting lock on local ping");
					synchronized (listener) {
						local.setConnType(ConnectionType.Local);
						PingRequest ping = new PingRequest(local);

						ping.addListener(listener);
						listener.localId = ping.executeTaskAsync();
						listener.log.info("Discovery: local request ID = "
								+ listener.localId);
						
						log.info("Discovery: Releasing lock from local ping");
					}
				}

				// Don't check external if we don't have it
				if (connection.hasExternalIp()) {
					// The external ping waits 500 ms so the local ping gets a head start; if a
					// reply has already set done, it is never sent and directId stays 0.
					HomeBaseServer direct = connection.copy();
					direct.setConnType(ConnectionType.External);
					PingRequest ping = new PingRequest(direct);

					ping.addListener(listener);
					log.info("Discovery: we have external. Sleeping 500ms");
					Thread.sleep(500);
					log.info("Discovery: we have external. Awake");
					if (!listener.done) {
						listener.setDirectRequestId(ping.executeTaskAsync());
					}
				} else {
					// -1 tells the listener this route will never answer. Example: local blocked,
					// no external, no relay: all three IDs are -1 and the listener finishes with
					// None.
					listener.setDirectRequestId(-1);
				}

				// Don't check relay if we don't have it
				if (connection.hasRelayIp()) {
					// Same pattern for the relay route, after another 500 ms pause.
					HomeBaseServer relayed = connection.copy();
					relayed.setConnType(ConnectionType.Relay);
					PingRequest ping = new PingRequest(relayed);

					ping.addListener(listener);

					log.info("Discovery: we have relay. Sleeping 500ms");
					Thread.sleep(500);
					log.info("Discovery: we have relay. Awake");
					if (!listener.done) {
						listener.setRelayRequestId(ping.executeTaskAsync());
					}
				} else {
					listener.setRelayRequestId(-1);
				}

				// Wait for discovery to complete
				while (!listener.done) {
					Thread.sleep(100);
				}

				// Set the connection type
				connection.setConnType(listener.result);
				
				log.info("Discovery: Saving connection as: " + listener.result);
				
				DatabaseManager.saveHomebase(connection);
				
				// Analytics: homebase connection type
				if (connection.isOwned() && connection.isSelected()) {
					HomeBaseServer connection = this.connection;
					if (connection.isOwned() && connection.isSelected()) {
						ConnectionRoute type = null;
						
						switch (connection.getConnType()) {
							case Local:	type = ConnectionRoute.Local;  break;
							case External: type = ConnectionRoute.Direct; break;
							case Relay: type = ConnectionRoute.Relayed; break;
							default: break;
						}
						
						if (type != null) {
							Context context = GalririxApplication.getInstance().getApplicationContext();
							Analytics.setLoggingEnabled(true);
							Analytics.setLogLevel(6);
							// A session is opened and closed around this single event.
							Analytics.startSession(context, "ANALYTICS_API_KEY");
							Analytics.logEvent("Homebase connection", type.toMap("Connection Type"));
							Analytics.endSession(context);
						}
					}
				}
				
				log.info("Discovery: completed");
			}
		} finally {
			// Mark this homebase as no longer being discovered
			inProgress.remove(uuid);
		}
	}
}
