/*
 * Posted by AlertDialogs.showWelcomeDialog; on run, showBuilder creates, shows and records the
 * dialog, attaching the caller's dismiss listener instead of the shared one that cleans up the
 * map.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ShowBuilderWithDismissRunnable
implements Runnable
{

    public final void run()
    {
        AlertDialogs.showBuilder(mBuilder, mListener);
    }

    ShowBuilderWithDismissRunnable(AlertDialog.Builder builder, DialogInterface.OnDismissListener ondismisslistener)
    {
        mBuilder = builder;
        mListener = ondismisslistener;
    }

    private AlertDialog.Builder mBuilder;
    private DialogInterface.OnDismissListener mListener;
}
