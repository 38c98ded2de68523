/*
 * Process-wide static registry of sign-in and sign-out listeners. The add, remove and copy methods
 * all synchronize on the class, so the lists never change mid-read. The fire methods take a
 * snapshot under that lock and then call listeners outside it, so a slow listener does not block
 * registration.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Listeners for the Facebook session's sign-in and sign-out. LoginListener reports how a sign-in
 * ended and FacebookShare reports a sign-out.
 */
public final class SessionEvents {

	/**
	 * Raw lists. Entries are cast to AuthListener or LogoutListener only when an event is fired.
	 */
	private static final LinkedList authListeners = new LinkedList();
	private static final LinkedList logoutListeners = new LinkedList();

	/**
	 * A listener already added is not added twice, so it hears each event once.
	 */
	public static synchronized void addAuthListener(AuthListener listener) {
		if (!authListeners.contains(listener)) {
			authListeners.add(listener);
		}
	}

	public static synchronized void removeAuthListener(AuthListener listener) {
		// Removing a listener that was never added does nothing.
		authListeners.remove(listener);
	}

	public static synchronized void addLogoutListener(LogoutListener listener) {
		if (!logoutListeners.contains(listener)) {
			logoutListeners.add(listener);
		}
	}

	public static synchronized void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	/**
	 * Listeners are called from a copy of the list, so they may add or remove listeners.
	 */
	public static void onLoginSuccess() {
		// A listener added while this loop runs is not called until the next event, and one
		// removed during the loop is still called this time.
		for (Iterator it = copy(authListeners).iterator(); it.hasNext();) {
			((AuthListener) it.next()).onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (Iterator it = copy(authListeners).iterator(); it.hasNext();) {
			((AuthListener) it.next()).onAuthFail(error);
		}
	}

	public static void onLogout() {
		for (Iterator it = copy(logoutListeners).iterator(); it.hasNext();) {
			((LogoutListener) it.next()).onLogout();
		}
	}

	/**
	 * Copies under the class lock, so the snapshot never sees a half-finished add or remove.
	 */
	private static synchronized ArrayList copy(LinkedList listeners) {
		return new ArrayList(listeners);
	}
}
