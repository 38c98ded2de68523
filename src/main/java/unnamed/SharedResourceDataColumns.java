/*
 * Columns for shared_resources_data; with foreign keys enforced, deleting a shared_resources row
 * also deletes its data rows.
 */
package unnamed;

public final class SharedResourceDataColumns {

    public static final String[] columnNames = {
            "_id", "data_type", "resource_id", "value"
    };

    public static final String[] columnTypes = {
            " INTEGER PRIMARY KEY", " INTEGER", " INTEGER " + " REFERENCES shared_resources(resource_id) ON DELETE CASCADE", " TEXT"
    };
}
