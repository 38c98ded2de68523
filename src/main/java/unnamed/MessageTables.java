package unnamed;

public final class MessageTables {
    /**
     * Built once at class load. The key (id, sender_email) lets the same id exist once per sender.
     */
    public static final String createSql = RequestUtil.buildCreateTable(
            "messages", MessageColumns.columnNames, MessageColumns.columnTypes, "PRIMARY KEY (id, sender_email)");
    public static final String columnListSql = RequestUtil.buildSelectStatement(
            "messages", MessageColumns.columnNames);
    public static final String typedListSql = RequestUtil.buildReplaceStatement(
            "messages", MessageColumns.columnNames);
    public static final String indexSql = RequestUtil.buildUpdateStatement(
            "messages", MessageColumns.columnNames);
}
