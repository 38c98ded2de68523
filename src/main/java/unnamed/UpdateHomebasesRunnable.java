/*
 * Runnable that swaps in a fresh home base pager adapter filled with a new server list, keeping
 * the old adapter's mode and visibility.
 */
package unnamed;

import com.galririx.ui.activities.SelectHBActivity;

import java.util.List;

public final class UpdateHomebasesRunnable implements Runnable {
    List homebaseServers;
    final SelectHBActivity activity;

    public UpdateHomebasesRunnable(SelectHBActivity activity, List list) {
        this.activity = activity;
        this.homebaseServers = list;
    }

    public final void run() {
        // Mode and visibility are read before the adapter field is replaced, since after that the
        // old adapter is no longer reachable here.
        HomebaseMode mode = activity.mHomebasesAdapter.getMode();
        boolean isVisible = activity.mHomebasesAdapter.isVisible();
        activity.mHomebasesAdapter = new HomebasePagerAdapter(activity);
        activity.mHomebasePager.setAdapter(activity.mHomebasesAdapter);
        activity.mHomebasesAdapter.setPages(this.homebaseServers);
        activity.mHomebasesAdapter.setVisible(isVisible);
        // A null mode leaves the new adapter's own default in place.
        if (mode != null) {
            activity.mHomebasesAdapter.setMode(mode);
        }
        activity.mHomebasesAdapter.notifyDataSetChanged();
    }
}
