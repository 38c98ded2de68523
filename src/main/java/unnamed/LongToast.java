package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Long period toast message.
 */
final class LongToast implements Runnable {

	/** The context. */
	private Context context;

	/** The message. */
	private String message;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (LifeCycle)////////////////////////////
	// ///
	// //////////////////////////////////////////////////////////////////////////////////

	/**
	 * Instantiates a new long toast.
	 *
	 * @param context
	 *            the context
	 * @param message
	 *            the message
	 */
	LongToast(Context context, String message) {
		// The context is held until run(), so a short-lived one stays referenced until then.
		this.context = context;
		this.message = message;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (Runnable)////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Runs the toast to display.
	 */
	@Override
	public final void run() {
		// Toast.makeText needs a thread with a Looper, so post this to the UI thread rather than
		// running it on a worker.
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
