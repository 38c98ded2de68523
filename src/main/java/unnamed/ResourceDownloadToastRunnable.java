/*
 * Shows a long toast naming the library item being downloaded, with the item's name formatted into
 * the resource_downloading string.
 */
package unnamed;

import android.widget.Toast;

import com.galririx.R;
import com.galririx.ui.activities.MainFolderActivity;

public final class ResourceDownloadToastRunnable
    implements Runnable
{

    public final void run()
    {
        // The duration 1 is Toast.LENGTH_LONG, and the format string must hold one placeholder for
        // the name.
        Toast.makeText(activity, String.format(activity.getString(R.string.resource_downloading), new Object[] {
            resource.getName()
        }), 1).show();
    }

    public ResourceDownloadToastRunnable(MainFolderActivity mainfolderactivity, LibraryItem libraryitem)
    {
        activity = mainfolderactivity;
        resource = libraryitem;
    }

    final MainFolderActivity activity;
    final LibraryItem resource;
}
