/*
 * Posted by AlertDialogs.showTextDialog to replace the message of a dialog that is already showing
 * with the given string when run executes.
 */
package unnamed;

import android.app.AlertDialog;

final class SetDialogMessageRunnable
implements Runnable
{

    public final void run()
    {
        mDialog.setMessage(mMessage);
    }

    SetDialogMessageRunnable(AlertDialog alertdialog, String message)
    {
        mDialog = alertdialog;
        mMessage = message;
    }

    private AlertDialog mDialog;
    private String mMessage;
}
