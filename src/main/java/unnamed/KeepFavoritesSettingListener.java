/*
 * Saves the keep-favorites storage setting when its checkbox changes, storing the inverse of
 * isChecked because the checkbox still shows its old state while the listener runs.
 */
package unnamed;

import android.preference.Preference;

import com.galririx.ui.activities.SettingsStorageActivity;

public final class KeepFavoritesSettingListener implements Preference.OnPreferenceChangeListener
{
    final SettingsStorageActivity activity;

    public KeepFavoritesSettingListener(SettingsStorageActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        //
        // Save the value.
        //

        AppPreferences.setKeepFavorites(!activity.mKeepFavorites.isChecked());
        
        // True lets the checkbox take on the new value.
        return true;
    }
}
