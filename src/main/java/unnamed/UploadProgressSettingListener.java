/*
 * Saves the upload-progress notification setting when its checkbox preference changes; switching
 * it off also cancels the application's persistent notifications, while switching it on only saves
 * the value.
 */
package unnamed;

import android.preference.Preference;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.SettingsNotificationsActivity;

public final class UploadProgressSettingListener implements Preference.OnPreferenceChangeListener
{
    final SettingsNotificationsActivity activity;

    public UploadProgressSettingListener(SettingsNotificationsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        //
        // Toggle back/forth the current preference and update the notifications.
        //
        
        AppPreferences.setNotifyUploadProgress(!activity.mNotifyUploadProgress.isChecked());
        // The saved value is the inverse of the checkbox's state before the change, so a checked
        // box saves false and reaches the cancel.
        if (!AppPreferences.isNotifyUploadProgress()) {
            GalririxApplication.getInstance().cancelPersistent();
        }
        
        return true;
    }
}
