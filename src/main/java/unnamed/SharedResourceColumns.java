/*
 * Column names and SQL types for the shared_resources table, 16 each and paired by index; the
 * three id columns are NOT NULL and transfer_state defaults to 'None'.
 */
package unnamed;

public final class SharedResourceColumns {
    public static final String[] columnNames = {
            "resource_id", "attachment_id", "message_id", "name", "parentId",
            "mod_id", "isFavorite", "type", "size", "libtype",
            "transfer_state", "last_access", "lib_id", "root_folder_flag", "start_transfer_time",
            "is_dirty"
    };
    public static final String[] columnTypes = {
            " INTEGER NOT NULL", " INTEGER NOT NULL", " INTEGER NOT NULL", " TEXT",
            " INTEGER", " INTEGER", " BOOLEAN", " TEXT NOT NULL",
            " TEXT", " INTEGER", " TEXT DEFAULT 'None'", " INTEGER",
            " INTEGER", " INTEGER", " INTEGER", " BOOLEAN"
    };
}
