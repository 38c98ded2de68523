/*
 * Posted by AlertDialogs.showMessage so that showBuilder creates, shows and records the dialog on
 * the handler's thread with the shared dismiss listener.
 */
package unnamed;

import android.app.AlertDialog;

final class ShowBuilderRunnable
implements Runnable
{

    public final void run()
    {
        AlertDialogs.showBuilder(mBuilder, AlertDialogs.sDismissListener);
    }

    ShowBuilderRunnable(AlertDialog.Builder builder)
    {
        mBuilder = builder;
    }

    private AlertDialog.Builder mBuilder;
}
