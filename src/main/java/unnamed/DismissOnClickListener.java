/*
 * Default ok-button listener from AlertDialogs.createBuilder; a click on any button dismisses the
 * dialog, which then fires the dialog's dismiss listener.
 */
package unnamed;

import android.content.DialogInterface;

final class DismissOnClickListener
implements DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.dismiss();
    }

    DismissOnClickListener()
    {
    }
}
