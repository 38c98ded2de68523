/*
 * Shows a long toast saying that a library item is downloading. It fills the item's name into the
 * activity's resource_downloading format string. The work sits in a Runnable so a caller can
 * schedule it.
 */
package unnamed;

import android.widget.Toast;

import com.galririx.R;
import com.galririx.ui.activities.InboxActivity;

public final class DownloadingToastRunnable implements Runnable
{
    final InboxActivity activity;
    final LibraryItem resource;

    public DownloadingToastRunnable(final InboxActivity activity, final LibraryItem resource)
    {
        this.activity=activity;
        this.resource=resource;
    }
    
    @Override
    public final void run()
    {
        Toast.makeText(activity, String.format(activity.getString(R.string.resource_downloading),
                resource.getName()), Toast.LENGTH_LONG).show();
    }
}
