/*
 * Saves the download-complete notification setting when its checkbox preference changes; switching
 * it off also clears the download notification, while switching it on only saves the value.
 */
package unnamed;

import android.preference.Preference;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.SettingsNotificationsActivity;

public final class DownloadCompleteSettingListener implements Preference.OnPreferenceChangeListener
{
    final SettingsNotificationsActivity activity;

    public DownloadCompleteSettingListener(SettingsNotificationsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        //
        // Toggle back/forth the current preference and update the notifications.
        //
        
        AppPreferences.setNotifyDownloadComplete(!activity.mNotifyDownloadComplete.isChecked());
        // isChecked still holds the state from before the change, so its inverse is the new
        // setting: a checked box becomes false and clears the notification.
        if (!AppPreferences.isNotifyDownloadComplete()) {
            GalririxApplication.getInstance().clearDownloadNotification();
        }
        
        return true;
    }
}
