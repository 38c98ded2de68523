/*
 * Opens WebpageViewerActivity from the about-settings activity on click. The terms page URL from
 * string resources is passed as the webpage_url extra. Returning true marks the click as handled.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.SettingsAboutActivity;
import com.galririx.ui.activities.WebpageViewerActivity;

public final class TermsClickListener implements Preference.OnPreferenceClickListener {
    public TermsClickListener(SettingsAboutActivity settingsaboutactivity)
    {
        activity = settingsaboutactivity;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent(activity, WebpageViewerActivity.class);
        intent.putExtra("webpage_url", GalririxApplication.getInstance().getString(com.galririx.R.string.GALRIRIX_TERMS_URL));
        activity.startActivity(intent);
        return true;
    }

    final SettingsAboutActivity activity;
}
