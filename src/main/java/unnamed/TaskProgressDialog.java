package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * This class is a customization of the ProgressDialog that listens to its own
 * cancellation and stops the running task. Only one instance of this dialog is
 * present, and all activities should share it.
 */
public final class TaskProgressDialog extends ProgressDialog implements DialogInterface.OnCancelListener {
    private Logger2 mLogger = Logger2.getInstance("Misc." + getClass().getSimpleName());
    private PdsRequest mTask;
    private static TaskProgressDialog sInstance;

    /**
     * Creates a potentially new instance and set the variable as instance to return. Registers
     * itself as cancel listener so that the task is stopped if the dialog is cancelled.
     * @param context context to associate this dialog to.
     */
    private TaskProgressDialog(Context context) {
        super(context);
        setOnCancelListener(this);
        sInstance = this;
    }

    /**
     * This static method returns an instance, or create a new one;
     * @return the single instance of the task progress dialog.
     */
    public static TaskProgressDialog getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TaskProgressDialog(context);
        }

        return sInstance;
    }

    public static void dismissInstance() {
        // Does nothing when no dialog exists or it is not showing.
        if ((sInstance != null) && sInstance.isShowing()) {
            sInstance.dismiss();
        }
    }

    /**
     * change the running task upon creation of a new one.
     * @param task the new task to listen to.
     */
    public final void setTask(PdsRequest task) {
        mTask = task;
    }

    /** {@inheritDoc} */
    public final void cancel() {
        super.cancel();
    }

    /** {@inheritDoc} */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Ignores cancel events from other dialogs, and tasks that are absent or not running.
        if ((dialog == this) && ((mTask != null) && mTask.isRunning())) {
            // Failures while stopping are only logged, so cancelling the dialog never throws.
            try {
                mTask.stop();
            } catch (Throwable e) {
                mLogger.errorWithCause("Exception durring onCancel : ", e);
            }
        }

    }

    /** {@inheritDoc} */
    @Override
    protected final void onStop() {
        super.onStop();

        // Clearing the singleton here makes the next getInstance build a fresh dialog, possibly
        // for a different context.
        sInstance = null;
    }

    /** {@inheritDoc} */
    @Override
    public final void show() {

        // Calling show on a dialog that is already visible does nothing.
        if (!isShowing()) {
            super.show();
        }
    }

}
