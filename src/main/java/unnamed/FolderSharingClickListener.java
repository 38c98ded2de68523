/*
 * Turns a dialog choice into the folder activity's sharing mode: index 0 switches sharing off and
 * any other index switches it on. It then marks the application ready and redraws the adapter with
 * selection inversion matching the mode.
 */
package unnamed;

import android.content.DialogInterface;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.MainFolderActivity;

public final class FolderSharingClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if(i == 0)
            activity.mIsFolderSharing = false;
        else
            activity.mIsFolderSharing = true;
        GalririxApplication.setReady(true);
        activity.mAdapter.setInvertSelection(activity.mIsFolderSharing);
        activity.mAdapter.notifyDataSetChanged();
    }

    public FolderSharingClickListener(MainFolderActivity mainfolderactivity)
    {
        activity = mainfolderactivity;
    }

    final MainFolderActivity activity;
}
