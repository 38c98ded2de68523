/*
 * Builds the SQL strings for the messages table once at class load from MessageColumns; the
 * primary key spans id and sender_email, so one id may repeat across senders.
 */
package unnamed;

public final class MessageTables {
    public static final String createSql = RequestUtil.buildCreateTable(
            "messages", MessageColumns.columnNames, MessageColumns.columnTypes, "PRIMARY KEY (id, sender_email)");
    public static final String SELECT_SQL = RequestUtil.buildSelectStatement(
            "messages", MessageColumns.columnNames);
    public static final String REPLACE_SQL = RequestUtil.buildReplaceStatement(
            "messages", MessageColumns.columnNames);
    public static final String UPDATE_SQL = RequestUtil.buildUpdateStatement(
            "messages", MessageColumns.columnNames);
}
