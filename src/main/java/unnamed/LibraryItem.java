/*
 * Represents a library resource and converts it between database cursor rows, SQLite insert
 * statements, ContentValues and server JSON. fromCursor picks a subclass from the item and library
 * types, fills the shared fields, then may swap in the live transfer object. parseJson fills the
 * same fields from a server record whose mtype sets the sync state that onFinished acts on.
 * Inherited fields hold library data: priority the library type, length the last access, position
 * the library id, totalBytes the modification id and checked the favorite flag.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galririx.state.GalririxApplication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LibraryItem extends TransferItem implements Nameable {
    private transient Logger2 logger = Logger2.getInstance("Misc." + getClass().getSimpleName());

    ItemType type;

    /**
     * Decides what onFinished does. It defaults to New and is replaced by the mtype code in
     * readBaseJson, which yields null for an unknown code.
     */
    SyncState syncState = SyncState.New;

    long rootFolderFlag;

    /**
     * Loaded from the is_dirty column as 1 or not; bindValues writes it, toContentValues does not.
     */
    boolean dirty;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        logger = Logger2.getInstance("Misc." + getClass().getSimpleName());
    }

    /**
     * Expects columns 0 to 11 in the order bindValues writes them, each one position lower because
     * SQLite bind indexes start at 1; is_dirty, data_type and start_transfer_time are found by
     * name.
     */
    public static LibraryItem fromCursor(Cursor cursor){
        int isDirtyColIdx = cursor.getColumnIndex("is_dirty");
        int dataTypeColIdx = cursor.getColumnIndex("data_type");
        int startTransferTimeColIdx = cursor.getColumnIndex("start_transfer_time");
        byte libType = (byte)cursor.getInt(7);
        ItemType type = ItemType.fromString(cursor.getString(5));
        LibraryItem item;
        // For files the library type must equal 2, 4 or 8 exactly, so a combined value such as 6
        // gives a plain LibraryItem; for folders the same value is tested bit by bit below.
        switch (type){
            case File:
                // the library type selects the specialised file item
                switch (libType){
                    case 2:
                        item = new PhotoItem();
                        break;
                    case 4:
                        item = new DateTakenItem();
                        break;
                    case 8:
                        item = new AlbumTrackItem();
                        break;
                    default:
                        item = new LibraryItem();
                        break;
                }
                break;
            case Directory:
                item = new FolderPathItem();
                // Folders also carry their resolved path, looked up from the resource id in column
                // 0.
                String path = DatabaseManager.getResourcePath(cursor.getLong(0));
                ((FolderPathItem) item).setPath(path);
                break;
            default:
                item = new LibraryItem();
                break;
        }
        item.priority = libType;
        item.setType(type);
        item.key = cursor.getLong(0);
        item.name = cursor.getString(1);
        item.parentId = cursor.getLong(2);
        item.totalBytes = cursor.getLong(3);
        item.setChecked(Boolean.valueOf(cursor.getString(4)));
        boolean fSelection = item.favorite;
        item.size = cursor.getLong(6);
        item.applyState(TransferState.valueOf(cursor.getString(8)));
        item.length = cursor.getLong(9);
        item.position = cursor.getLong(10);
        item.rootFolderFlag = cursor.getLong(11);
        item.childCount = null;
        item.setSelected(false);
        item.startedAt = cursor.getLong(startTransferTimeColIdx);
        // Any failure reading is_dirty, such as a missing column, leaves the item marked clean.
        try {
            Integer isDirty = cursor.getInt(isDirtyColIdx);
            item.dirty = isDirty == 1;
        } catch (Exception ex) {
            item.dirty = false;
        }

        // Selection is restored from the adapter only while sharing.
        if (GalririxApplication.isSharing()){
            // Linear scan over the adapter's selected ids; the item is selected on its first
            // match.
            long []selectedIds = MainFolderAdapter.getSelectedIds();
            if (selectedIds != null && selectedIds.length>0){
                for (long selectedId : selectedIds) {
                    if (item.key == selectedId) {
                        item.setSelected(true);
                        break;
                    }
                }
            }
        }

        // Only rows joined with the data table carry data_type; readData hands that one value to
        // setDataValue.
        if (dataTypeColIdx != -1) {
            item.readData(cursor);
        }

        // Here the library type acts as a bit mask: a folder with type 6 gets both the newest
        // type-2 file and the newest type-4 file as children, stored under those keys.
        if (item instanceof FolderPathItem){
            if ((libType & 2) == 2){
                TransferItem thumb = DatabaseManager.getLatestFileForParent(item, 2);
                ((FolderPathItem)item).putChild(2, thumb);
            }

            if ((libType & 4) == 4){
                TransferItem thumb = DatabaseManager.getLatestFileForParent(item, 4);
                ((FolderPathItem)item).putChild(4, thumb);
            }
        }
        // A live transfer for the same cache key, unless it is a LocalFileResource, replaces the
        // row object, so callers get the instance held by TransferManager with its transfer state.
        // The favorite flag, dirty marker and size from the row are copied onto it.
        boolean checked = item.checked;
        TransferItem transfer = TransferManager.getInstance().getTransfer(item.getCacheKey());
        if (transfer != null && !(transfer instanceof LocalFileResource)){
            boolean dirty = item.dirty;
            long size = item.getSize();
            item = (LibraryItem) transfer;

            item.setChecked(checked);
            item.dirty = dirty;
            item.size = size;
        }
        return item;
    }

    @Override
    public ItemType getResourceType(){
        return type;
    }

    @Override
    public void onFinished() {
        switch(syncState){
            case New:
            case Updated: DatabaseManager.saveResourceWithData(this); break;
            case Deleted: {
                LibraryItem existing = DatabaseManager.getResourceById(key);
                if (existing != null) {
                    DatabaseManager.deleteResource(existing);
                }
            } break;
        }
    }

    /**
     * Recurses through stored parents. A parent of type Library adds nothing, so a.jpg in Photos,
     * whose parent is the library, gives /Photos/a.jpg, while a chain ending with no parent starts
     * with the bare name. A NullPointerException during the walk yields an empty string.
     */
    public String getPath(LibraryItem ci){
        LibraryItem parent = DatabaseManager.getParent(ci);
        String ret;
        if (parent == null) {
            ret = ci.getName();
        } else {
            try {
                ret = parent.getResourceType() != ItemType.Library ? getPath(parent) : "";
            } catch (NullPointerException e) {
                logger.infoWithError("This is a bug. Fix this.", e);
                return "";
            }
            ret += "/" + ci.getName();
        }
        return ret;
    }

    @Override
    public String getPathFor(TransferItem ci) {
        // Casts, so it expects a LibraryItem.
        return getPath((LibraryItem) ci);
    }


    /**
     * Fills a 14-parameter statement. Positions 1 to 12 mirror cursor columns 0 to 11 read by
     * fromCursor, followed by the start time and dirty as 1 or 0.
     */
    public void bindValues(SQLiteStatement stmt) {
        stmt.bindLong(1, key);
        stmt.bindString(2, getName());
        stmt.bindLong(3, parentId);
        stmt.bindLong(4, totalBytes);
        stmt.bindString(5, String.valueOf(checked));
        stmt.bindString(6, String.valueOf(getResourceType()));
        stmt.bindLong(7, getSize());
        stmt.bindLong(8, priority);
        stmt.bindString(9, getTransferState().toString());
        stmt.bindLong(10, length);
        stmt.bindLong(11, position);
        stmt.bindLong(12, rootFolderFlag);
        stmt.bindLong(13, startedAt);
        stmt.bindLong(14, dirty ? 1 : 0);
    }

    public final void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    /**
     * Base items ignore data values; this is the hook that readData calls.
     */
    protected void setDataValue(InfoType dataType, String value) {}

    public final void setType(ItemType type) {
        this.type = type;
    }

    /**
     * readBaseJson runs first, so key and sync state are set even if a later required field is
     * missing and throws. id, mtype, name, pid, mid, type and size are required; the opt fields
     * default to false or 0. libtype is narrowed to a byte, so 200 becomes -56.
     */
    public void parseJson(JSONObject obj) throws JSONException {
        readBaseJson(obj);
        name = obj.getString("name");
        parentId = obj.getLong("pid");
        totalBytes = obj.getLong("mid");
        setChecked(obj.optBoolean("isFavorite", false));
        boolean wasSelected = favorite;
        // parse type
        String type = obj.getString("type");
        this.type = ItemType.fromString(type);
        size = obj.getLong("size");
        priority = (byte) obj.optInt("libtype");
        length = obj.optLong("lastAccess");
        position = obj.optLong("libflags");
        rootFolderFlag = obj.optLong("rootFolder");
    }

    public List getChildren(){
        return null;
    }

    /**
     * Same fields as bindValues keyed by column name, except that the dirty marker is left out.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("resource_id", key);
        cv.put("parentId", parentId);
        cv.put("name", getName());
        cv.put("mod_id", totalBytes);
        cv.put("isFavorite", String.valueOf(checked));
        cv.put("type", String.valueOf(getResourceType()));
        cv.put("size", getSize());
        cv.put("libtype", priority);
        cv.put("transfer_state", getTransferState().toString());
        cv.put("last_access", length);
        cv.put("lib_id", position);
        cv.put("root_folder_flag", rootFolderFlag);
        cv.put("start_transfer_time", startedAt);
        return cv;
    }

    public final SyncState getSyncState() {
        return syncState;
    }

    /**
     * Only Updated is written here, without data rows; New and Deleted are left to onFinished.
     */
    public void persistIfUpdated() {
        switch(this.syncState){
            case Updated:
                DatabaseManager.saveResource(this);
                break;
        }
    }

    /**
     * One row for the data table: the item's id, the data type code and its value.
     */
    protected final ContentValues toDataValues(InfoType dataType, String value) {
        ContentValues stmt = new ContentValues();
        stmt.put("resource_id", key);
        stmt.put("data_type", dataType.getCode());
        stmt.put("value", value);
        return stmt;
    }

    /**
     * Reads the current row's data_type and value; without a data_type column nothing is passed
     * on.
     */
    public final void readData(Cursor restoredData) {
        int dataTypeIdx = restoredData.getColumnIndex("data_type");
        int valueIdx = restoredData.getColumnIndex("value");
        if (dataTypeIdx != -1) {
            InfoType dataType = InfoType.fromCode(restoredData.getInt(dataTypeIdx));
            setDataValue(dataType, restoredData.getString(valueIdx));
        }
    }

    /**
     * mtype is matched against SyncState's one-letter codes; an unknown code sets syncState to
     * null.
     */
    public final void readBaseJson(JSONObject data) throws JSONException {
        key = data.getLong("id");
        syncState = SyncState.fromCode(data.getString("mtype"));
    }

    public boolean isFolder() { return false;}

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Object = ");
        sb
                .append(super.toString())
                .append("; id = ").append(this.key)
                .append("; name = ").append(this.getName())
                .append("; parentID = ").append(this.parentId)
                .append("; libraryType = ").append(this.priority)
                .append("; libraryId = ").append(this.position)
                .append("; favorite = ").append(this.favorite)
                .append("; type = ").append(this.getResourceType())
                .append("; size = ").append(this.getSize())
                .append("; root folder flag = ").append(this.rootFolderFlag)
                .append("; start transfer time = ").append(startedAt);
        return sb.toString();
    }
}
