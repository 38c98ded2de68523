/*
 * Builds the SQL for the resources table when the class loads, from ResourceColumns. A row with an
 * existing resource_id replaces the old one, and the size and transferred queries match
 * transfer_state against the text of TransferState.Transferred.
 */
package unnamed;

public final class ResourceTables {
    public static final String createSql = RequestUtil.buildCreateTable(
            "resources", ResourceColumns.columnNames, ResourceColumns.columnTypes, "PRIMARY KEY (resource_id) ON CONFLICT REPLACE");
    public static String SELECT_SQL = RequestUtil.buildSelectStatement(
            "resources", ResourceColumns.columnNames);
    public static final String REPLACE_SQL = RequestUtil.buildReplaceStatement(
            "resources", ResourceColumns.columnNames);

    static {
        RequestUtil.buildUpdateStatement("resources", ResourceColumns.columnNames);
    }

    public static final String TOTAL_SIZE_SQL = "SELECT SUM(size) as TOTAL FROM resources WHERE transfer_state == '" + TransferState.Transferred + '\'';
    public static final String SELECT_TRANSFERRED_SQL = "SELECT * FROM resources WHERE transfer_state == '" + TransferState.Transferred + '\'';
    /**
     * Parameters are resource_id then last_access; rows in None or Uploading state, or already at
     * that last_access, stay unmarked.
     */
    public static final String MARK_DIRTY_SQL = "UPDATE resources SET is_dirty = 1 WHERE resource_id = ? and (transfer_state != '" + TransferState.None.toString() + "' AND transfer_state != '" + TransferState.Uploading.toString() + "') AND last_access != ?";


}
