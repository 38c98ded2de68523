/*
 * Column names and SQL types for the messages table, paired by position; both arrays hold 16
 * entries, so columnTypes[i] belongs to columnNames[i].
 */
package unnamed;

public final class MessageColumns {

    public static final String[] columnNames = {
            "id", "type", "change_id", "date", "sender_email",
            "sender_fname", "sender_lname", "read", "subject", "body",
            "attachments_count", "share_id", "hb_id", "hb_db_version", "share_valid",
            "hb_name"
    };


    public static final String[] columnTypes = {
            " INTEGER NOT NULL", " INTEGER", " INTEGER NOT NULL", " INTEGER", " TEXT NOT NULL",
            " TEXT", " TEXT", " BOOLEAN", " TEXT", " TEXT",
            " INTEGER", " INTEGER NOT NULL", " STRING NOT NULL", " STRING NOT NULL", " BOOLEAN",
            " TEXT"
    };
}
