/*
 * Column names and SQL types for the resources table, paired by index with 14 each; transfer_state
 * defaults to 'None', so rows inserted without it start in that state.
 */
package unnamed;

public final class ResourceColumns {
    public static final String[] columnNames = {
            "resource_id", "name", "parentId", "mod_id", "isFavorite", "type", "size", "libtype",
            "transfer_state", "last_access", "lib_id", "root_folder_flag", "start_transfer_time",
            "is_dirty"
    };
    public static final String[] columnTypes = {
            " INTEGER NOT NULL", " TEXT", " INTEGER", " INTEGER", " BOOLEAN",
            " TEXT NOT NULL", " TEXT", " INTEGER", " TEXT DEFAULT 'None'", " INTEGER",
            " INTEGER", " INTEGER", " INTEGER", " BOOLEAN"
    };


}
