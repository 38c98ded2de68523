/*
 * Folder adapter that shows a list supplied up front instead of loading one, and always reports
 * itself as below root level.
 */
package unnamed;

import com.android.internal.util.Predicate;
import com.galririx.ui.activities.MainFolderActivity;

import java.util.List;

/**
 * Adapter backed by list.
 */
public final class ListBackedAdapter extends MainFolderAdapter
{
    public ListBackedAdapter(MainFolderActivity activity, Predicate filter, List items)
    {
        super(activity, null);
        String className = "UI." + this.getClass().getSimpleName();
        Logger2.getInstance(className);
        // Sets the inherited items field after the parent constructor has run, so loadItems
        // returns this same list.
        this.items = items;
    }

    @Override
    public final List loadItems()
    {
        return items;
    }

    @Override
    public final boolean isRootLevel()
    {
        return false;
    }
}
