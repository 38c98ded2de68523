/*
 * Cancel button handler for FacebookShareDescriptionActivity: it sets result code 0, which is
 * Activity.RESULT_CANCELED, and finishes the activity.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.FacebookShareDescriptionActivity;

public final class FacebookShareCancelListener
    implements android.view.View.OnClickListener
{
    final FacebookShareDescriptionActivity activity;

    public FacebookShareCancelListener(FacebookShareDescriptionActivity activity1)
    {
        activity = activity1;
    }

    public final void onClick(View view)
    {
        activity.setResult(0);
        activity.finish();
    }
}
