/*
 * Flags the account settings as changed when a new last name differs from the stored old one, and
 * shows the new name as the preference summary.
 */
package unnamed;

import android.preference.Preference;

import com.galririx.ui.activities.SettingsAccountActivity;

public final class LastNamePreferenceListener implements Preference.OnPreferenceChangeListener
{
    final SettingsAccountActivity activity;

    public LastNamePreferenceListener(SettingsAccountActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Mark modified last name.
        if (activity.mOldLastName == null || !activity.mOldLastName.equals(newValue.toString())) {
            activity.mDataChanged = true;
        }
        
        //
        // Show the last name as summary.
        //
        
        activity.mLastName.setSummary(newValue.toString());
        
        return true;
    }
}
