/*
 * Stand-in for the analytics SDK's static agent (a FlurryAgent-style facade in unnamed.Analytics).
 * Nothing is sent or kept: every call does nothing.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public final class Analytics {

	private Analytics() {
	}

	public static void setSessionTimeout(long millis) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void setDispatchInterval(int seconds) {
	}

	public static void setLoggingEnabled(boolean enabled) {
	}

	public static void setLogLevel(int level) {
	}

	public static void initialize(Context context, String key) {
	}

	public static void dispatch(Context context) {
	}

	public static void startSession(Context context, String key) {
	}

	public static void endSession(Context context) {
	}

	/**
	 * params may be null.
	 */
	public static void logEvent(String eventId, Map params) {
	}
}
