/*
 * When run, calls show on a prepared AlertDialog.Builder, which creates the dialog from the
 * builder's settings and displays it.
 */
package unnamed;

import android.app.AlertDialog;

import com.galririx.ui.activities.InboxActivity;

public final class ShowDialogRunnable implements Runnable
{
    final InboxActivity activity;
    final AlertDialog.Builder adb;

    public ShowDialogRunnable(final InboxActivity activity, final AlertDialog.Builder adb)
    {
        this.activity=activity;
        this.adb=adb;
    }
    
    @Override
    public final void run()
    {
        adb.show();
    }
}
