/*
 * Folder adapter whose items are fetched from the database, using a fixed array of ids, each time
 * loadItems runs.
 */
package unnamed;

import com.android.internal.util.Predicate;
import com.galririx.ui.activities.MainFolderActivity;

import java.util.List;

public final class FolderIdListAdapter extends MainFolderAdapter
{
    private long[] folderIds;

    public FolderIdListAdapter(MainFolderActivity activity, Predicate filter, long[] folderIds)
    {
        super(activity, null);
        String className = "UI." + this.getClass().getSimpleName();
        Logger2.getInstance(className);
        this.folderIds = folderIds;
    }

    @Override
    public final List loadItems()
    {
        // Reads from the database on every call, using the ids given at construction.
        return DatabaseManager.getItemsByIds(folderIds);
    }
}
