/*
 * Posted by AlertDialogs.showTextDialog; like ShowBuilderRunnable, it passes the builder to
 * showBuilder with the shared dismiss listener on the handler's thread.
 */
package unnamed;

import android.app.AlertDialog;

final class ShowDialogBuilderRunnable
implements Runnable
{

    public final void run()
    {
        AlertDialogs.showBuilder(mBuilder, AlertDialogs.sDismissListener);
    }

    ShowDialogBuilderRunnable(AlertDialog.Builder builder)
    {
        mBuilder = builder;
    }

    private AlertDialog.Builder mBuilder;
}
