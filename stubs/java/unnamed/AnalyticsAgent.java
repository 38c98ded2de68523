/*
 * Stand-in for the analytics SDK's internal agent (unnamed.AnalyticsAgent), used only by the SDK's own
 * runnables and crash handler in unnamed. It never runs: it is never active and reports nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsAgent {

	public interface ErrorHandler {
		void onError(Throwable throwable);
	}

	public interface StartListener {
		void onStarted();
	}

	/** Crashes handed to it are dropped. */
	public static ErrorHandler errorHandler = new ErrorHandler() {
		public void onError(Throwable throwable) {
		}
	};
	public static long stopDelay = 10000;

	public boolean initialized;
	public Handler handler = new Handler(Looper.getMainLooper());
	public StartListener listener;
	public List entryStack = new ArrayList();

	public static boolean isActive() {
		return false;
	}

	public static void cleanup(AnalyticsAgent agent) {
		agent.entryStack.clear();
	}

	public static void start(AnalyticsAgent agent, Context context, boolean delayed) {
		agent.initialized = true;
	}

	public static void prepare(AnalyticsAgent agent) {
	}

	public static void stop(AnalyticsAgent agent) {
		agent.initialized = false;
	}

	public void refresh() {
	}
}
