/*
 * A single static slot: register replaces any earlier observer, unregister empties it, and readers
 * take the public field directly.
 */
package unnamed;

/**
 * Holds the observer of the purchase screen that is showing, if any. The billing service and
 * its requests report to it.
 */
public final class BillingCallbacks {

	public static BillingResponseObserver listener;

	public static synchronized void register(BillingResponseObserver observer) {
		listener = observer;
	}

	public static synchronized void unregister() {
		listener = null;
	}
}
