/*
 * Library item for a media attachment, identified by message, attachment and resource ids. JSON
 * parsing records mediaInfo fields as typed entries, which getChildren exposes and isFolder tests.
 * bindValues, toContentValues and fromCursor move the same fields to and from the database in one
 * column order. onFinished and persistIfUpdated write or remove the stored row according to sync
 * state. fromCursor hands back the live transfer instance when one is registered under the cache
 * key.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaFile extends LibraryItem {

    /**
     * Media info JSON keys, matched by index with MEDIA_INFO_KEY_TYPES: index 0, "taken", becomes
     * DateTaken. The two arrays must keep the same length and order.
     */
    private static final String[] MEDIA_INFO_KEYS = {
        "taken", "lat", "lon", "title",
        "duration", "genre", "artist", "description",
        "drm", "year", "album", "track"
    };
    private static final InfoType[] MEDIA_INFO_KEY_TYPES = {
        InfoType.DateTaken, InfoType.Latitude, InfoType.Longitude, InfoType.Title,
        InfoType.Duration, InfoType.Genre, InfoType.Artist, InfoType.Description,
        InfoType.DrmInfo, InfoType.Year, InfoType.Album, InfoType.TrackNumber
    };
    private long messageId;
    private long attachmentId;
    /**
     * Null until the first setDataValue call. Holds InfoValue entries in arrival order, duplicates
     * included.
     */
    private List mediaInfoEntries;

    @Override
    public final String getPath() {
        // The path is built once and cached, so later changes to the message id or user email
        // leave it unchanged while path stays set. For example, message 12 gives DATA_DIR, then
        // the email, then "/Inbox/12/", then the relative path from getPathFor.
        if (this.path == null) {
            StringBuffer pathBuilder = new StringBuffer();
            pathBuilder.append(StoragePaths.DATA_DIR);
            pathBuilder.append(AppPreferences.getUserEmail()).append("/Inbox/");
            pathBuilder.append(this.messageId).append("/");
            pathBuilder.append(getPathFor(this));
            this.path = pathBuilder.toString();
        }
        return this.path;
    }

    @Override
    public final void onFinished() {

        // New and Updated save the row with its data. Deleted removes the stored copy found by
        // key, if there is one. Other states write nothing.
        switch (this.syncState) {
            case New:
            case Updated:
                DatabaseManager.saveSharedResourceWithData(this);
                break;
            case Deleted:
                MediaFile res = DatabaseManager.getSharedResourceById(this.key);
                if (res != null) {
                    DatabaseManager.deleteResource(res);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void bindValues(SQLiteStatement statement) {
        // Bind index is the cursor column in fromCursor plus one, e.g. bind 9 is size and cursor
        // column 8 is size. Keep both in step with the statement's column order.
        statement.bindLong(1, this.key);
        statement.bindLong(2, this.attachmentId);
        statement.bindLong(3, this.messageId);
        statement.bindString(4, this.getName());
        statement.bindLong(5, this.parentId);
        statement.bindLong(6, this.totalBytes);
        statement.bindString(7, String.valueOf(this.favorite));
        statement.bindString(8, String.valueOf(this.getResourceType()));
        statement.bindLong(9, this.getSize());
        statement.bindLong(10, this.priority);
        statement.bindString(11, this.getTransferState().toString());
        statement.bindLong(12, this.length);
        statement.bindLong(13, this.position);
        statement.bindLong(14, this.rootFolderFlag);
        statement.bindLong(15, this.startedAt);
    }

    @Override
    protected final void setDataValue(InfoType infoType, String infoValue) {
        // The base implementation is not called here. Each value is appended as a new entry.
        InfoValue value = new InfoValue();
        value.type = infoType;
        value.value = infoValue;
        if (this.mediaInfoEntries == null) {
            this.mediaInfoEntries = new ArrayList();
        }
        this.mediaInfoEntries.add(value);
    }

    @Override
    public final void parseJson(JSONObject jsonObject) throws JSONException {
        super.parseJson(jsonObject);
        // Only keys present in mediaInfo are recorded, each read as a string through optString.
        // Without a mediaInfo object, no entries are added.
        if (jsonObject.optJSONObject("mediaInfo") != null) {
            jsonObject = jsonObject.optJSONObject("mediaInfo");
            for (int i = 0; i < MEDIA_INFO_KEYS.length; i++) {
                if (jsonObject.has(MEDIA_INFO_KEYS[i])) {
                    this.setDataValue(MEDIA_INFO_KEY_TYPES[i], jsonObject.optString(MEDIA_INFO_KEYS[i]));
                }
            }
        }
    }

    @Override
    public final String getCacheKey() {
        // E.g. message 12, attachment 3, resource 40 gives "12-3-40"; fromCursor finds the active
        // transfer by this key.
        return this.messageId + "-" + this.attachmentId + "-" + this.key;
    }

    @Override
    public final java.util.List getChildren() {
        // A fresh list each call, with one child per recorded entry in order. The list is empty
        // when nothing was recorded.
        List childItems = new ArrayList();
        if (mediaInfoEntries != null) {
            for (InfoValue media : (List<InfoValue>)mediaInfoEntries) {
                childItems.add(toDataValues(media.type, media.value));
            }
        }
        return childItems;
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        // Some column names differ from the fields they hold: mod_id takes totalBytes, libtype
        // takes priority, last_access takes length and lib_id takes position. bindValues and
        // fromCursor use the same pairing by index.
        contentValues.put("resource_id", this.key);
        contentValues.put("attachment_id", this.attachmentId);
        contentValues.put("message_id", this.messageId);
        contentValues.put("parentId", this.parentId);
        contentValues.put("name", this.getName());
        contentValues.put("mod_id", this.totalBytes);
        contentValues.put("isFavorite", String.valueOf(this.favorite));
        contentValues.put("type", String.valueOf(this.getResourceType()));
        contentValues.put("size", this.getSize());
        contentValues.put("libtype", this.priority);
        contentValues.put("transfer_state",  this.getTransferState().toString());
        contentValues.put("last_access", this.length);
        contentValues.put("lib_id", this.position);
        contentValues.put("root_folder_flag", this.rootFolderFlag);
        contentValues.put("start_transfer_time", this.startedAt);
        return contentValues;
    }

    public final long getAttachmentId() {
        return this.attachmentId;
    }

    public final long getMessageId() {
        return this.messageId;
    }

    @Override
    public final void persistIfUpdated() {
        // Only Updated writes, and it calls saveSharedResource instead of the
        // saveSharedResourceWithData used by onFinished. New and Deleted are left to onFinished.
        switch (this.syncState) {
            case Updated:
                DatabaseManager.saveSharedResource(this);
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean isFolder() {
        // A media file counts as a folder only when at least one media info entry was recorded.
        return (this.mediaInfoEntries != null) && (this.mediaInfoEntries.size() > 0);
    }

    public final void setAttachmentId(long attachmentId) {
        this.attachmentId = attachmentId;
    }

    public final void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public static MediaFile fromCursor(Cursor cursor) {
        MediaFile file = new MediaFile();
        byte libType;
        ItemType type;
        boolean isFavorite;
        // Most columns are read by fixed index in bindValues order. Only is_dirty and
        // start_transfer_time are looked up by name.
        int exportDirtyFlag = cursor.getColumnIndex("is_dirty");
        cursor.getColumnIndex("data_type");
        int transferTime = cursor.getColumnIndex("start_transfer_time");
        libType = (byte) cursor.getInt(9);
        type = ItemType.fromString(cursor.getString(7));
        file.priority = libType;
        file.type = type;
        file.key = cursor.getLong(0);
        file.attachmentId = cursor.getLong(1);
        file.messageId = cursor.getLong(2);
        file.name = cursor.getString(3);
        file.parentId = cursor.getLong(4);
        file.totalBytes = cursor.getLong(5);
        // Boolean.valueOf returns true only for "true" in any letter case. Null or any other text
        // gives false.
        isFavorite = Boolean.valueOf(cursor.getString(6)).booleanValue();
        file.setFavorite(isFavorite);
        file.size = cursor.getLong(8);
        file.applyState(TransferState.valueOf(cursor.getString(10)));
        file.length = cursor.getLong(11);
        file.position = cursor.getLong(12);
        file.rootFolderFlag = cursor.getLong(13);
        file.childCount = null;
        file.setSelected(false);
        file.startedAt = cursor.getLong(transferTime);
        try {
            // A stored 1 means dirty and any other value means clean. Any exception while reading
            // the column also leaves the file clean.
            int dirty = cursor.getInt(exportDirtyFlag);
            boolean dirtyState = (dirty == 1) ? true : false;
            file.dirty = dirtyState;
        } catch (Exception exc) {
            file.dirty = false;
        }
        // Prefer the live instance held by an active transfer, keeping the stored dirty flag and size
        TransferItem transfer = TransferManager.getInstance().getTransfer(file.getCacheKey());
        // The live instance is cast, so it must be a MediaFile. Apart from the kept dirty flag and
        // size, its own fields replace every value just read from the cursor.
        if (transfer != null && !(transfer instanceof LocalFileResource)) {
            long sizeValue;
            boolean dirtyState = file.dirty;
            sizeValue = file.getSize();
            file = (MediaFile)transfer;
            file.dirty = dirtyState;
            file.size = sizeValue;
        }
        return file;
    }

}
