/*
 * Builds SQL for the shared_resources table when the class loads, from SharedResourceColumns. A
 * row with an existing resource_id, attachment_id and message_id triple replaces the old one, and
 * the size and transferred queries select rows whose transfer_state equals the text of
 * TransferState.Transferred.
 */
package unnamed;

public final class SharedResourceTables {
    public static final String createSql = RequestUtil.buildCreateTable(
            "shared_resources", SharedResourceColumns.columnNames, SharedResourceColumns.columnTypes,
            "PRIMARY KEY (resource_id, attachment_id, message_id) ON CONFLICT REPLACE");
    public static String SELECT_SQL = RequestUtil.buildSelectStatement(
            "shared_resources", SharedResourceColumns.columnNames);
    public static final String REPLACE_SQL = RequestUtil.buildReplaceStatement(
            "shared_resources", SharedResourceColumns.columnNames);

    static {
        RequestUtil.buildUpdateStatement("shared_resources", SharedResourceColumns.columnNames);
    }

    public static final String TOTAL_SIZE_SQL = "SELECT SUM(size) as TOTAL FROM shared_resources WHERE transfer_state == '" + TransferState.Transferred + '\'';
    public static final String SELECT_TRANSFERRED_SQL = "SELECT * FROM shared_resources WHERE transfer_state == '" + TransferState.Transferred + '\'';
    /**
     * Takes resource_id then last_access; only rows outside the None and Uploading states whose
     * stored last_access differs are marked dirty.
     */
    public static final String MARK_DIRTY_SQL = "UPDATE shared_resources SET is_dirty = 1 WHERE resource_id = ? and (transfer_state != '" + TransferState.None.toString() + "' AND transfer_state != '" + TransferState.Uploading.toString() + "') AND last_access != ?";
}
