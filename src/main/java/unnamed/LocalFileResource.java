/*
 * A locally stored file handled as an upload record: rebuilt from a database row, written back
 * through a bound statement or ContentValues, and read through one reused RandomAccessFile.
 * finalizeTransfer either drops the record and its transfer for an item finished, queued or in
 * progress, or marks it transferred once the whole file is read. onFinished then deletes or saves
 * the row according to flags.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A local file handled as an upload. columnNames, fromCursor, bindValues and toContentValues must
 * all keep the same column order.
 */
public final class LocalFileResource extends LibraryItem {
    public static final String[] columnNames = {
            "id", "uuid", "file_name", "file_hash", "file_path",
            "file_size", "parent_id", "transfer_state", "start_transfer_time"
    };
    private String uuid;
    private RandomAccessFile randomAccessFile;
    private byte[] fileHash = new byte[16];
    private long modTime;


    public static LocalFileResource fromCursor(Cursor cursor) {
        LocalFileResource fileDownload = new LocalFileResource();
        fileDownload.key = cursor.getLong(0);
        fileDownload.uuid = cursor.getString(1);
        fileDownload.name = cursor.getString(2);
        fileDownload.fileHash = cursor.getBlob(3);
        fileDownload.setPath(cursor.getString(4));
        fileDownload.size = cursor.getLong(5);
        fileDownload.parentId = cursor.getLong(6);
        // Enum.valueOf throws IllegalArgumentException unless the stored text is exactly a
        // TransferState constant name, so what bindValues writes through toString must match one.
        fileDownload.applyState(TransferState.valueOf(cursor.getString(7)));
        fileDownload.startedAt = cursor.getLong(8);
        return fileDownload;
    }


    @Override
    protected final void resetState() {
        this.markUploading();
    }

    @Override
    protected final void finalizeTransfer() throws IOException {
        // Such an item has its upload row deleted and is removed from TransferManager; the
        // read-position check below is skipped.
        if (this.isFinished() || this.isQueued() || this.isInProgress()) {
            DatabaseManager.deleteFileUpload(this);
            TransferManager.getInstance().removeTransfer(this);
            return;
        }

        // the whole file has been read
        if (this.randomAccessFile != null && this.getSize() == this.randomAccessFile.getFilePointer()) {
            // For a 500-byte file this runs only when the shared handle's pointer stands at
            // exactly 500.
            this.markTransferred();
            this.onFinished();
        }
    }


    @Override
    protected final void flushAndClose() throws IOException {
        if (this.randomAccessFile != null) {
            this.randomAccessFile.close();
            // Clearing the field makes the next openRandomAccessFile open a fresh handle at
            // position 0, and a second close does nothing.
            this.randomAccessFile = null;
        }
    }

    @Override
    public final ItemType getResourceType() {
        return ItemType.File;
    }

    @Override
    public final void onFinished() {
        // With flags at zero the row is deleted; with any flag set it is saved instead, so the
        // record survives.
        if (this.flags == 0) {
            DatabaseManager.deleteFileUpload(this);
        } else {
            DatabaseManager.saveFileUpload(this);
        }
    }

    @Override
    public final long measureLocalFile() {
        return this.modTime;
    }

    @Override
    public final String getPath(LibraryItem libraryItem) {
        // Returns null whatever item is passed; getPathFor delegates here and so returns null too.
        return null;
    }

    @Override
    public final String getPathFor(TransferItem transferItem) {
        return this.getPath((LibraryItem) transferItem);
    }

    @Override
    public final void bindValues(SQLiteStatement sqLiteStatement) {
        // SQLiteStatement.bindString and bindBlob throw IllegalArgumentException on null, so uuid,
        // name, path and hash must be set first.
        sqLiteStatement.bindLong(1, this.key);
        sqLiteStatement.bindString(2, this.uuid);
        sqLiteStatement.bindString(3, this.getName());
        sqLiteStatement.bindBlob(4, this.fileHash);
        sqLiteStatement.bindString(5, this.getPath());
        sqLiteStatement.bindLong(6, this.getSize());
        sqLiteStatement.bindLong(7, this.parentId);
        sqLiteStatement.bindString(8, this.getTransferState().toString());
        sqLiteStatement.bindLong(9, this.startedAt);
    }

    /**
     * Opens the file read-only once and reuses the handle afterwards. The file pointer therefore
     * carries over between calls, and finalizeTransfer compares it with the size.
     */
    public final RandomAccessFile openRandomAccessFile() throws IOException {
        if (this.randomAccessFile == null) {
            File file = this.getLocalFile();
            // Throws FileNotFoundException if the local file is missing or unreadable, leaving the
            // field null.
            this.randomAccessFile = new RandomAccessFile(file, "r");
        }

        return this.randomAccessFile;
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", this.key);
        contentValues.put("uuid", this.uuid);
        contentValues.put("file_name", this.getName());
        contentValues.put("file_hash", this.fileHash);
        contentValues.put("file_path", this.getPath());
        contentValues.put("file_size", this.getSize());
        contentValues.put("parent_id", this.parentId);
        contentValues.put("transfer_state", this.getTransferState().toString());
        contentValues.put("start_transfer_time", this.startedAt);
        return contentValues;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final String getUuid() {
        return uuid;
    }

    public final void setModTime(long modTime) {
        // One value fills modTime, totalBytes and length alike; setModTime(2048) leaves all three
        // at 2048.
        this.totalBytes = this.modTime = modTime;
        this.length = this.modTime;
    }
}
