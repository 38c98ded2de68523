/*
 * Handles messages for the main settings screen: what 10 refreshes the account section, 11 and 12
 * show msg.obj as a toast, and any other value is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galririx.ui.activities.SettingsMainActivity;

public final class SettingsMessageHandler extends Handler
{
    final SettingsMainActivity activity;
    /**
     * Duration of the next toast; it stays at LENGTH_LONG, and case 11 lowers it for a single
     * toast.
     */
    int duration = Toast.LENGTH_LONG;
    
    public SettingsMessageHandler(SettingsMainActivity activity)
    {
        this.activity = activity;
    }

    public final void handleMessage(Message msg)
    {
        switch (msg.what) {
        
            case 10:
                // Update all applicable fields in account section.
                activity.updateAccountSection();
                break;
                
            case 11:
                // Short toast, then falls through to show it.
                duration = Toast.LENGTH_SHORT;
                
            case 12:
                // Show toast.
                String message = (String)msg.obj;
                Toast.makeText(activity, message, duration).show();
                // Resetting here means a later 12 shows a long toast again, even right after an
                // 11.
                duration = Toast.LENGTH_LONG;
                break;
        }
    }
}
