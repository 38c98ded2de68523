/*
 * Posted by AlertDialogs.showWelcomeDialog to reset a showing dialog's message to the welcome
 * string; the id is looked up through the held context only when run executes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

final class SetWelcomeMessageRunnable
implements Runnable
{

    public final void run()
    {
        mDialog.setMessage(mContext.getString(mMessageId));
    }

    SetWelcomeMessageRunnable(AlertDialog alertdialog, Context context, int messageId)
    {
        mDialog = alertdialog;
        mContext = context;
        mMessageId = messageId;
    }

    private AlertDialog mDialog;
    private Context mContext;
    private int mMessageId;
}
