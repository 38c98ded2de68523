/*
 * Saves the notification vibrate setting when its checkbox changes, storing the inverse of
 * isChecked because the checkbox still shows its old state while the listener runs.
 */
package unnamed;

import android.preference.Preference;

import com.galririx.ui.activities.SettingsNotificationsActivity;

public final class VibrateSettingListener implements Preference.OnPreferenceChangeListener
{
    final SettingsNotificationsActivity activity;

    public VibrateSettingListener(SettingsNotificationsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        //
        // Save the value.
        //

        AppPreferences.setNotifyVibrate(!activity.mNotifyVibrate.isChecked());
        
        // True lets the checkbox take on the new value.
        return true;
    }
}
