/*
 * Saves the connection-notification setting when its checkbox preference changes and keeps the
 * connectivity notification in step with it: switching on posts the notification at once, and
 * switching off clears it.
 */
package unnamed;

import android.preference.Preference;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.SettingsNotificationsActivity;

public final class ConnectivityIconSettingListener implements Preference.OnPreferenceChangeListener
{
    final SettingsNotificationsActivity activity;

    public ConnectivityIconSettingListener(SettingsNotificationsActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {   
        //
        // Toggle back/forth the current preference and update the notifications.
        //
        
        AppPreferences.setNotifyConnection(!activity.mShowConnectivityIcon.isChecked());
        // The stored value is the inverse of isChecked, because the listener runs before the
        // checkbox takes its new state; e.g. going from unchecked to checked saves true, which
        // leads to updateConnectivityNotification.
        if (AppPreferences.isNotifyConnection()) {
            GalririxApplication.getInstance().updateConnectivityNotification(true);
        }
        else {
            GalririxApplication.getInstance().clearConnectivityNotification();
        }
        
        // Returning true lets the preference accept and keep the new state.
        return true;
    }
}
