/*
 * Feeds a music library grid from one LibraryIndex that holds artist keys, album groups and track
 * items; the current GroupMode picks which list supplies the rows. loadData starts a
 * LoadFolderTask that is given this adapter, setData installs an index, and reload redraws.
 * getCount drives bounds checks, row lookup and the status text, so all three read the same list.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.galririx.R;
import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.MainFolderActivity;
import com.galririx.ui.view.ResourceView;

import java.util.List;

/**
 * Adapter over a LibraryIndex, split by the current GroupMode. data stays null until a
 * LoadFolderTask finishes, and every count treats null as empty.
 */
public final class MusicFolderAdapter extends MainFolderAdapter {

    LibraryIndex data;
    /**
     * The same activity passed to super, kept with its concrete type for building resource views
     * and reading strings.
     */
    MainFolderActivity activity2;

    public MusicFolderAdapter(MainFolderActivity act) {
        super(act, null);
        activity2 = act;
        // The adapter starts grouped by artist.
        setMode(GroupMode.Artists);
    }

    public final void setData(LibraryIndex data) {
        // This does not redraw; call reload afterwards so the grid sees the new index.
        this.data = data;
    }

    /**
     * Returns null for any position outside 0..getCount()-1. Because Playlist counts zero rows, it
     * always returns null in that mode. Artists reads keys, Albums reads groups, and other modes
     * read items.
     */
    public final TransferItem getResource(int pos) {
        TransferItem resource = null;
        // The bounds test also guards data: while data is null getCount is 0, so no position
        // passes and data is never read.
        if (pos >= 0 && pos < getCount()) {
            switch (mode) {
            case Artists:
                resource = (TransferItem) data.keys.get(pos);
                break;
            case Albums:
                resource = (TransferItem) data.groups.get(pos);
                break;
            default:
                resource = (TransferItem) data.items.get(pos);
                break;
            }
        }
        return resource;
    }

    /**
     * A null list starts no task and keeps the current data.
     */
    public final void loadData(List resources) {
        if (resources != null)
            new LoadFolderTask(this).execute(new List[] { resources });
    }

    @Override
    public final int getDataCount() {
        // Here the data count and the row count are the same number.
        return getCount();
    }

    @Override
    public final int getCount() {
        int count = 0;
        // Playlist always reports zero rows, even when items is filled.
        if (data != null)
            switch (mode) {
            case Artists:
                count = data.keys.size();
                break;
            case Albums:
                count = data.groups.size();
                break;
            case Playlist:
                count = 0;
                break;
            default:
                count = data.items.size();
                break;
            }
        return count;
    }

    @Override
    public final Object getItem(int pos) {
        return getResource(pos);
    }

    @Override
    public final View getView(int pos, View view, ViewGroup parent) {
        // Rows span 4 on phones and 12 on tablets.
        int span = 4;
        if (ByteFormatter.isTablet())
            span = 12;
        ResourceView resourceView = null;
        // A recycled view is reused only if it carries a tag, which the line below sets on every
        // view this adapter returns.
        if (view != null && view.getTag() != null) {
            resourceView = RequestUtil
                    .obtainResourceView(activity2, view, activity2, getResource(pos), span, 8);
        } else {
            resourceView = RequestUtil.createResourceView(activity2, getResource(pos), activity2,
                    span, 8);
        }
        resourceView.setTag(resourceView.getViewType());
        return resourceView;
    }

    @Override
    public final void reload() {
        // Only notifies the view; the index and mode are kept, and counts are recomputed from
        // them.
        notifyDataSetChanged();
    }

    @Override
    public final boolean hasFiles() {
        boolean hasFiles = false;
        // Songs and Playlist hold files. Artists, Albums and any other mode report none.
        switch (mode) {
        case Songs:
        case Playlist:
            hasFiles = true;
            break;
        case Artists:
        case Albums:
            hasFiles = false;
        }
        return hasFiles;
    }

    @Override
    public final void unselectAll() {
        // The adapter-level selection is cleared even when data is null.
        clearSelection();
        if (data != null) {
            // Only items are deselected; keys and groups are left alone. Every element must be an
            // AlbumTrackItem, or the cast fails.
            for (AlbumTrackItem item : (List<AlbumTrackItem>) data.items) {
                item.setSelected(false);
            }
        }
    }

    public final CharSequence pickLayout() {
        // Modes not listed fall back to items_count. A count of 0 or 1 picks the singular string:
        // 3 albums gives albums_status, 1 gives album_status.
        int resId = R.string.items_count;
        switch (mode) {
        case Albums:
            resId = getCount() > 1 ? R.string.albums_status : R.string.album_status;
            break;
        case Artists:
            resId = getCount() > 1 ? R.string.artists_status : R.string.artist_status;
            break;
        case Songs:
        case Playlist:
            resId = getCount() > 1 ? R.string.songs_status : R.string.song_status;
            break;
        }
        // getString substitutes getCount() into the chosen string's format argument before the
        // text is returned.
        return String.format(activity2.getString(resId, getCount()));
    }
}
