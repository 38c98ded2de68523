/*
 * On click, turns off the rating alert and then opens GalririxApplication's market URI in
 * whichever activity handles ACTION_VIEW for it.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.SettingsMainActivity;

public final class OpenWebsitePreferenceListener implements Preference.OnPreferenceClickListener
{
    final SettingsMainActivity activity;

    public OpenWebsitePreferenceListener(SettingsMainActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        // Disable the rating alert.
        AppPreferences.setRatingAlertActive(false);
        
        // Launch intent to view the market URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The intent carries only the action and the URI, so the system chooses the viewer.
        intent.setData(GalririxApplication.getMarketUri());
        activity.startActivity(intent);
        
        // Returning true marks the click as handled.
        return true;
    }
}
