/*
 * Posted by AlertDialogs.showDialog so that the held builder creates and shows its dialog on the
 * handler's thread, without tracking it.
 */
package unnamed;

import android.app.AlertDialog;

final class CreateAndShowDialogRunnable
implements Runnable
{

    public final void run()
    {
        mBuilder.create().show();
    }

    CreateAndShowDialogRunnable(AlertDialog.Builder builder)
    {
        mBuilder = builder;
    }

    private AlertDialog.Builder mBuilder;
}
