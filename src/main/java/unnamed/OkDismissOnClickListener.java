/*
 * Ok-button listener used by AlertDialogs.showTextDialog; a click dismisses the dialog, which
 * fires the shared dismiss listener that cleans up the map.
 */
package unnamed;

import android.content.DialogInterface;

final class OkDismissOnClickListener
implements DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int which)
    {
        dialoginterface.dismiss();
    }

    OkDismissOnClickListener()
    {
    }
}
