/*
 * A shared item placed in the Inbox: built from a database row or a JSON object, written back
 * through a bound statement and saved as an attachment once finished. Its path is "Inbox/" plus
 * either the stored name or the ByteFormatter display form. The share type decides between
 * directory and file, and setShareType also keeps the numeric code that bindValues stores.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stored row for a shared item. fromCursor reads columns 0-7 in the same order that bindValues
 * binds parameters 1-8, so reordering one side breaks the other.
 */
public final class ResourceRecord extends LibraryItem implements Nameable {
    private ShareType shareType;
    private long libraryId;
    private String hbDbVersion;
    private long lastAccess;
    /**
     * shareTypeCode stays 0 until fromCursor or a non-null setShareType sets it; passphrase starts
     * empty so bindValues can bind it even when never set.
     */
    private long shareTypeCode = 0;
    private String passphrase = "";

    protected ResourceRecord() {
    }


    public static ResourceRecord fromCursor(Cursor cursor) {
        ResourceRecord resourceRecord = new ResourceRecord();
        resourceRecord.key = cursor.getLong(0);
        resourceRecord.shareTypeCode = cursor.getLong(1);
        resourceRecord.libraryId = cursor.getLong(2);
        resourceRecord.name = cursor.getString(3);
        resourceRecord.lastAccess = cursor.getLong(4);
        resourceRecord.size = cursor.getLong(5);
        resourceRecord.passphrase = cursor.getString(6);
        resourceRecord.totalBytes = cursor.getLong(7);
        return resourceRecord;
    }

    public static ResourceRecord fromJson(JSONObject jsonObject) throws JSONException {
        ResourceRecord resourceRecord = new ResourceRecord();
        // getLong and getString throw JSONException when id, name or passphrase is missing, so
        // those three keys are required.
        resourceRecord.key = jsonObject.getLong("id");
        resourceRecord.name = jsonObject.getString("name");
        // size is optional and falls back to 0
        long size = 0L;
        try {
            size = jsonObject.getLong("size");
        } catch (JSONException ignored) {
        }
        resourceRecord.size = size;
        resourceRecord.passphrase = jsonObject.getString("passphrase");
        return resourceRecord;
    }

    @Override
    public final ItemType getResourceType() {
        // A switch on a null enum throws NullPointerException, so a non-null share type must be
        // set first; only FolderShare counts as a directory.
        switch (this.shareType) {
            case FolderShare:
                return ItemType.Directory;
            default:
                return ItemType.File;
        }
    }

    @Override
    public final void onFinished() {
        DatabaseManager.saveAttachment(this);
    }

    @Override
    public final String getPath(LibraryItem libraryItem) {
        // When ByteFormatter.needsShareInfo accepts the name, the getDisplayName form follows the
        // prefix; for a name it rejects, say "photo", the path is "Inbox/photo".
        return ByteFormatter.needsShareInfo(this.getName()) ? "Inbox/" + this.getDisplayName() : "Inbox/" + this.getName();
    }

    @Override
    public final String getPathFor(TransferItem transferItem) {
        return this.getPath((LibraryItem) transferItem);
    }

    @Override
    public final void bindValues(SQLiteStatement sqLiteStatement) {
        sqLiteStatement.bindLong(1, this.key);
        sqLiteStatement.bindLong(2, this.shareTypeCode);
        sqLiteStatement.bindLong(3, this.libraryId);
        sqLiteStatement.bindString(4, this.getName());
        sqLiteStatement.bindLong(5, this.lastAccess);
        sqLiteStatement.bindLong(6, this.getSize());
        // bindString throws IllegalArgumentException on null, so passphrase must be non-null when
        // binding.
        sqLiteStatement.bindString(7, this.passphrase);
        sqLiteStatement.bindLong(8, this.totalBytes);
    }

    public final void setShareType(ShareType shareType) {
        this.shareType = shareType;

        // A null argument clears shareType but keeps the previous code, so the stored value is
        // unchanged.
        if (shareType != null) {
            this.shareTypeCode = shareType.getValue();
        }
    }

    @Override
    public final String getDisplayName() {
        String s = super.getName();
        if (ByteFormatter.needsShareInfo(s)) {
            return ByteFormatter.format(s);
        } else {
            return s;
        }
    }

    @Override
    public final String getCacheKey() {
        return this.passphrase;
    }

    public final long getLibraryId() {
        return libraryId;
    }

    public final String getHbDbVersion() {
        return hbDbVersion;
    }

    public final long getLastAccess() {
        return lastAccess;
    }

    /**
     * Part of the thumbnail cache keys, so a new value makes the old thumbnails miss.
     */
    public final void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    public final String getPassphrase() {
        return passphrase;
    }

    public final void setHbDbVersion(String hbDbVersion) {
        this.hbDbVersion = hbDbVersion;
    }

    public final void setLibraryId(long libraryId) {
        this.libraryId = libraryId;
    }
}
