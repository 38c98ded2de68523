/*
 * Click listener that asks the player activity to share the resource that is selected, passing
 * mSelectedResource as it stands at the moment of the click.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.GalririxPlayerActivity;

public final class PlayerShareClickListener implements View.OnClickListener
{
    final GalririxPlayerActivity activity;
    
    // Starts sharing the selected resource.
    public PlayerShareClickListener(GalririxPlayerActivity activity)
    {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        activity.startShare(activity.mSelectedResource);
    }
}
