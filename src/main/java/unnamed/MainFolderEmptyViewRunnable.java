/*
 * Picks the text for the folder list's empty view and attaches that view to the current list. It
 * shows loading while refreshing, connecting while discovering, and otherwise the activity's own
 * empty text.
 */
package unnamed;

import android.widget.TextView;

import com.galririx.R;
import com.galririx.ui.activities.BaseActivity;
import com.galririx.ui.activities.MainFolderActivity;

public final class MainFolderEmptyViewRunnable
    implements Runnable
{

    public final void run()
    {
        int i = activity.getEmptyStringId();
        // Refreshing wins when both flags are set, so loading is shown rather than connecting.
        if(BaseActivity.sRefreshing)
            i = R.string.loading;
        else
        if(MainFolderActivity.sDiscovering)
            i = R.string.connecting;
        if(activity.mAdapter.getCount() == 0)
            activity.mAdapter.notifyDataSetChanged();
        TextView textview = (TextView)activity.findViewById(android.R.id.empty);
        activity.mCurrentAbsListView.setEmptyView(textview);
        textview.setText(i);
    }

    public MainFolderEmptyViewRunnable(MainFolderActivity mainfolderactivity)
    {
        activity = mainfolderactivity;
    }

    final MainFolderActivity activity;
}
