package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Short Period toast message.
 */
final class ShortToast implements Runnable {

	/** The context. */
	private Context context;

	/** The message. */
	private String message;

	// //////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////Non-UI Section (LifeCycle)////////////////////////////
	// ///
	// //////////////////////////////////////////////////////////////////////////////////

	/**
	 * Instantiates a new short toast.
	 *
	 * @param context
	 *            the context
	 * @param message
	 *            the message
	 */
	ShortToast(Context context, String message) {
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
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
