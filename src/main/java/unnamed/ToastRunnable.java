/*
 * Shows a long toast with the given message on the main settings activity, so a message can be
 * shown by posting this to the UI thread.
 */
package unnamed;

import android.widget.Toast;

import com.galririx.ui.activities.SettingsMainActivity;

public final class ToastRunnable implements Runnable
{
    final SettingsMainActivity activity;
    final String message;
    
    public ToastRunnable(SettingsMainActivity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }

    public final void run()
    {
        // Show toast message.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
