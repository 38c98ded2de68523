/*
 * Builds the SQL strings for the attachments table once, when the class initializes, from the
 * parallel column arrays in AttachmentColumns. The create statement keys each row on the pair of
 * id and message_id and links message_id to the id column of the messages table.
 */
package unnamed;

public final class AttachmentTable
{
    public static final String createTableSql =
            RequestUtil.buildCreateTableWithSuffixAlt(
                    "attachments",
                    AttachmentColumns.columnNames,
                    AttachmentColumns.columnTypes,
                    " PRIMARY KEY (id, message_id)",
                    " FOREIGN KEY (\"message_id\") REFERENCES messages(\"id\")")
            + "PRAGMA foreign_keys = ON;";

    public static String SELECT_SQL = RequestUtil.buildSelectStatement(
            "attachments", AttachmentColumns.columnNames);

    public static final String REPLACE_SQL = RequestUtil.buildReplaceStatement(
            "attachments", AttachmentColumns.columnNames);

    static
    {
        RequestUtil.buildUpdateStatement("attachments", AttachmentColumns.columnNames);
    }
}
