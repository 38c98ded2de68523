/*
 * Lists the eight column names of the attachments table and, in a parallel array, the SQL type
 * fragment for each. Entry i of one array must stay matched to entry i of the other, so add,
 * remove or reorder both together.
 */
package unnamed;

public final class AttachmentColumns
{
    public static final String[] columnNames = {
            "id", "type", "message_id", "name", "owner_id", "size", "passphrase", "last_mod_id"
    };     

    public static final String[] columnTypes = {
            " INTEGER NOT NULL",    // id
            " INTEGER NOT NULL",    // type
            " INTEGER NOT NULL",    // message_id
            " TEXT NOT NULL",       // name
            " INTEGER",             // owner_id
            " INTEGER",             // size
            " TEXT",                // passphrase
            " INTEGER"              // last_mod_id
    };
}
