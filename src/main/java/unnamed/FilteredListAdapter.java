/*
 * List-mode adapter whose items come from DatabaseManager.getRecentFiles, limited by
 * AppPreferences.getRecentCount(). Because sortItems is empty, rows keep the order that query
 * returns.
 */
package unnamed;

import com.android.internal.util.Predicate;
import com.galririx.ui.activities.MainFolderActivity;

import java.util.List;

public final class FilteredListAdapter extends MainFolderAdapter {

    public FilteredListAdapter(MainFolderActivity activity, Predicate predicate) {
        super(activity, null);
        Logger2.getInstance((new StringBuilder("UI."))
                .append(getClass().getSimpleName()).toString());
    }

    @Override
    public final List loadItems() {
        return DatabaseManager.getRecentFiles(AppPreferences.getRecentCount());
    }

    @Override
    public final boolean isRootLevel() {
        return false;
    }

    @Override
    public final LayoutMode chooseViewType() {
        return LayoutMode.List;
    }

    @Override
    protected final void sortItems() {
    }
}
