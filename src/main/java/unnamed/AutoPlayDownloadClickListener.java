/*
 * Handles a button press in a dialog about a library item. Only the positive button (-1,
 * DialogInterface.BUTTON_POSITIVE) acts: it marks the item for automatic playback, starts its
 * download and refreshes its row. Any other button does nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.MainFolderActivity;
import com.galririx.ui.view.ResourceView;

public final class AutoPlayDownloadClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        switch(i)
        {
        default:
            break;

        case -1: 
            // The key is stored on the activity first and then read back for the application-wide
            // setting, so both hold the same id.
            activity.mPlayAutomaticallyResourceId = resource.getKey();
            GalririxApplication.setAutoPlayResourceId(activity.mPlayAutomaticallyResourceId);
            activity.onStartDownload(resource);
            // A null view is allowed: the auto-play setting and the download still take effect,
            // and only the refresh is skipped.
            if(resourceView != null)
                resourceView.refreshDownloadStatus();
            break;
        }
    }

    public AutoPlayDownloadClickListener(MainFolderActivity mainfolderactivity, LibraryItem libraryitem, ResourceView resourceview)
    {
        activity = mainfolderactivity;
        resource = libraryitem;
        resourceView = resourceview;
    }

    final MainFolderActivity activity;
    final LibraryItem resource;
    final ResourceView resourceView;
}
