/*
 * Settings click handler that builds a send intent with the feedback address and subject taken
 * from resources, then shows it in a chooser.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import com.galririx.R;
import com.galririx.ui.activities.SettingsMainActivity;

/**
 * Opens a chooser to send a feedback e-mail to the feedback address when the preference is tapped.
 */
public final class FeedbackClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsMainActivity activity;

    public FeedbackClickListener(SettingsMainActivity activity)
    {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        // EXTRA_EMAIL expects an array of recipients, so the single address is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { activity.getString(R.string.galririx_feedback_email) });
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject));
        // The message body starts empty.
        intent.putExtra(Intent.EXTRA_TEXT, "");
        // The chooser makes the user pick the sending app each time.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_feedback_chooser_title)));

        // True marks the click as handled.
        return true;
    }
}
