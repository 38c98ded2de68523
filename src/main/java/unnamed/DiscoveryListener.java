/*
 * Collects the outcomes of the route pings started by ConnectionDiscoveryTask and decides the
 * connection type. Each route's request ID is held in a field. The first reply sets result to the
 * route whose ID matches and sets done; an error or timeout clears that route's ID to -1. Once all
 * three IDs are -1, checkCompleted sets done with result None.
 */
package unnamed;

final class DiscoveryListener implements ResponseListener {
	Logger2 log = Logger2.getInstance("Misc."+getClass().getSimpleName());
	/**
	 * Set once, by the first reply or by checkCompleted; the task polls this flag.
	 */
	boolean done = false;
	ConnectionType result = ConnectionType.None;
	
	/**
	 * -1 means no pending request on that route; the task writes 0 while a route may still be
	 * started.
	 */
	private int relayId = -1;
	private int directId = -1;
	int localId = -1;

	private void checkCompleted() {
		log.info("Discovery: verifyCompleted: " + localId + ", " + directId + ", "
				+ relayId);
		// Example: local times out (-1), no external IP (-1), relay errors (-1), so done is set
		// with None.
		if (localId == -1 && directId == -1 && relayId == -1) {
			done = true;
			result = ConnectionType.None;
		}
	}

	private void releaseLock(int id) {
		log.info("Discovery: Waiting for lock... (" + id + ")");
		synchronized (this) {
			log.info("Discovery: Lock obtained (" + id + ")");
			// The callback carries only the ID, so it is compared with all three route fields.
			if (id == localId) {
				localId = -1;
			}
			if (id == directId) {
				directId = -1;
			}
			if (id == relayId) {
				relayId = -1;
			}
		}
		checkCompleted();
	}

	public final void setDirectRequestId(int id) {
		directId = id;
		log.info("Discovery: direct request ID = " + id);
		checkCompleted();
	}

	public final void setRelayRequestId(int id) {
		relayId = id;
		log.info("Discovery: relayed request ID = " + id);
		checkCompleted();
	}

	@Override
	public final void error(int id, Response response) {
		log.info("Discovery: error received for " + id);
		releaseLock(id);
	}

	@Override
	public final void onResponseReceived(int id, Response response) {
		// Later replies are ignored, so the first route to answer wins.
		if (done) { // Ignore response if we already have one
			log.info("Discovery: pong received for " + id
					+ " (ignored)");
		} else {
			log.info("Discovery: pong received for " + id + " (first)");

			log.info("Discovery: Waiting for lock... (" + id + ")");
			synchronized (this) {
				log.info("Discovery: Lock obtained (" + id + ")");
				// If one ID matches several fields, the last match decides: relay over external
				// over local.
				if (id == localId) {
					result = ConnectionType.Local;
				}
				if (id == directId) {
					result = ConnectionType.External;
				}
				if (id == relayId) {
					result = ConnectionType.Relay;
				}
				done = true;
			}
		}
	}

	@Override
	public final void timeout(int id, Response response) {
		log.info("Discovery: timeout received for " + id);
		releaseLock(id);
	}
}
