/*
 * Keeps a single lazily created logger shared by every caller, built under a class-level lock so
 * concurrent first calls still yield one instance.
 */
package unnamed;

/**
 * Logging is switched off; every method is a no-op.
 */
public final class Logger2 {

	private static boolean enabled = false;
	private static Logger2 instance;

	private String tag;

	private Logger2(String tag) {
		this.tag = tag;
	}

	public static synchronized Logger2 getInstance(String tag) {
		// Only the first caller's tag is stored; later callers get the same instance whatever tag
		// they pass.
		if(instance == null) instance = new Logger2(tag);
		return instance;
	}

	public final void warn(String message) {
	}

	public final void warn(String message, Object otherObject) {
	}

	public final void warnWithError(String message, Throwable error) {
	}

	public final void info(String message) {
	}

	public final void infoWithValue(String message, Object otherObject) {
	}

	public final void infoWithError(String message, Throwable error) {
	}

	public final void error(String message) {
	}

	public final void errorWithCause(String message, Throwable error) {
	}

	public final void debug(String message) {
	}
}
