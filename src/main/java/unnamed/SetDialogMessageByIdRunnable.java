/*
 * Posted by AlertDialogs.showMessage to replace the message of a dialog that is already showing;
 * the resource id is resolved through the context only when run executes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

final class SetDialogMessageByIdRunnable
implements Runnable
{

    public final void run()
    {
        mDialog.setMessage(mContext.getString(mMessageId));
    }

    SetDialogMessageByIdRunnable(AlertDialog alertdialog, Context context, int messageId)
    {
        mDialog = alertdialog;
        mContext = context;
        mMessageId = messageId;
    }

    private Context mContext;
    private AlertDialog mDialog;
    private int mMessageId;
}
