/*
 * Handles the buttons of a dialog that offers to download a library item and play it
 * automatically. Only the positive button acts: it records the item's key as the auto-play
 * resource on both the activity and the application, starts the download through the activity,
 * then asks the item's view to redraw its download status. The negative and neutral buttons do
 * nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.InboxActivity;
import com.galririx.ui.view.ResourceView;

public final class AutoPlayDownloadListener implements DialogInterface.OnClickListener
{
    final InboxActivity activity;
    final LibraryItem resource;
    final ResourceView resourceView;

    public AutoPlayDownloadListener(final InboxActivity activity, final LibraryItem resource,
                                    final ResourceView view)
    {
        this.activity=activity;
        this.resource=resource;
        this.resourceView=view;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                // The resource id is kept on the activity before the download starts. The same id
                // is passed to setAutoPlayResourceId.
                activity.mPlayAutomaticallyResourceId = resource.getKey();
                GalririxApplication.setAutoPlayResourceId(activity.mPlayAutomaticallyResourceId);
                activity.onStartDownload(resource);
                // The view is optional; a null view only skips the redraw, and the download has
                // already started by this point.
                if( resourceView != null )
                    resourceView.refreshDownloadStatus();
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
                break;
        }

    }
}
