/*
 * Stand-in for the analytics SDK's static agent (a FlurryAgent-style facade in unnamed.Analytics).
 * Nothing is sent anywhere: settings, sessions and events are only kept in memory.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {

	/** Only the latest events are kept. */
	private static final int MAX_EVENTS = 500;

	private static final List events = new ArrayList();
	private static String apiKey;
	private static int openSessions;
	private static long sessionTimeout;
	private static int dispatchInterval;
	private static boolean reportUncaughtExceptions;
	private static boolean loggingEnabled;
	private static int logLevel;

	private Analytics() {
	}

	public static synchronized void setSessionTimeout(long millis) {
		sessionTimeout = millis;
	}

	public static synchronized void setReportUncaughtExceptions(boolean report) {
		reportUncaughtExceptions = report;
	}

	public static synchronized void setDispatchInterval(int seconds) {
		dispatchInterval = seconds;
	}

	public static synchronized void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	public static synchronized void setLogLevel(int level) {
		logLevel = level;
	}

	public static synchronized void initialize(Context context, String key) {
		apiKey = key;
	}

	/** Nothing is sent; the events stay in memory. */
	public static synchronized void dispatch(Context context) {
	}

	public static synchronized void startSession(Context context, String key) {
		apiKey = key;
		openSessions++;
	}

	public static synchronized void endSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}

	/**
	 * params may be null.
	 */
	public static synchronized void logEvent(String eventId, Map params) {
		if (events.size() == MAX_EVENTS) {
			events.remove(0);
		}
		events.add(new Object[] { eventId, params == null ? null : new HashMap(params) });
	}
}
