/*
 * Dismiss listener shared by AlertDialogs: it unwraps the dismissed dialog's themed context to its
 * base context, the same key showBuilder stored, and removes that entry from sDialogsByContext.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;

final class DialogDismissListener
    implements DialogInterface.OnDismissListener
{

    public final void onDismiss(DialogInterface dialoginterface)
    {
        AlertDialog dialog = (AlertDialog)dialoginterface;
        AlertDialogs.sDialogsByContext.remove(((ContextWrapper)dialog.getContext()).getBaseContext());
    }

    private DialogDismissListener()
    {
    }

    DialogDismissListener(byte ignored)
    {
        this();
    }
}
