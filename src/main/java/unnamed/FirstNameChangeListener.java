/*
 * Tracks edits to the account first-name preference. A value that differs from the stored old
 * name, or any value when no old name is stored, marks the activity's data as changed. The summary
 * always shows the new value.
 */
package unnamed;

import android.preference.Preference;

import com.galririx.ui.activities.SettingsAccountActivity;

public final class FirstNameChangeListener
    implements android.preference.Preference.OnPreferenceChangeListener
{

    public FirstNameChangeListener(SettingsAccountActivity settingsaccountactivity)
    {
        activity = settingsaccountactivity;
    }

    public final boolean onPreferenceChange(Preference preference, Object obj)
    {
        if(activity.mOldFirstName == null || !activity.mOldFirstName.equals(obj.toString()))
            activity.mDataChanged = true;
        activity.mFirstName.setSummary(obj.toString());
        return true;
    }

    final SettingsAccountActivity activity;
}
