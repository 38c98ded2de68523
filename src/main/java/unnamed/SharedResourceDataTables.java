/*
 * Builds the create statement for shared_resources_data at class load; UNIQUE(resource_id,
 * data_type) with ON CONFLICT REPLACE keeps one value per resource and type, a newer row replacing
 * the older.
 */
package unnamed;

public final class SharedResourceDataTables {
    public static final String createSql = RequestUtil.buildCreateTable(
            "shared_resources_data", SharedResourceDataColumns.columnNames, SharedResourceDataColumns.columnTypes,
            " UNIQUE(resource_id,data_type) ON CONFLICT REPLACE");

    static {
        RequestUtil.buildSelectStatement("shared_resources_data", SharedResourceDataColumns.columnNames);
        RequestUtil.buildReplaceStatement("shared_resources_data", SharedResourceDataColumns.columnNames);
        RequestUtil.buildUpdateStatement("shared_resources_data", SharedResourceDataColumns.columnNames);
    }
}
