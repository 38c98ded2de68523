/*
 * Opens and versions the SQLite database for messages, their attachments, homebases, and shared
 * resources with their data. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is below DATABASE_VERSION. Upgrades from 7 through 10 fall through step by step
 * to the current schema. Any other older version drops the message, attachment and homebase tables
 * and reruns onCreate.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galririx.state.GalririxApplication;

final class SharedDatabaseHelper extends SQLiteOpenHelper
{
    private String databaseName;
    private Context context;

    /**
     * Read once, when the constructor passes it to SQLiteOpenHelper. A stored version without its
     * own case in onUpgrade goes to the default branch.
     */
    private static int DATABASE_VERSION = 11;

    /**
     * Whatever factory and version the caller passes, the helper opens with the default cursor
     * factory and DATABASE_VERSION.
     */
    public SharedDatabaseHelper(final Context context, final String dbName, final SQLiteDatabase.CursorFactory factory,
                                final int ignored)
    {
        super(context, dbName, null, DATABASE_VERSION);
        this.databaseName = dbName;
        this.context = context;

    }

    // Deleting this database
    public final void deleteDatabase()
    {
        // Returns false when no file was removed, for example when it does not exist. The result
        // is only logged.
        boolean deleted = context.deleteDatabase(databaseName);
        if (deleted)
        {
            DatabaseManager.log.info("Database " + databaseName + " has been deleted successfully !! ");
        }
        else
        {
            DatabaseManager.log.warn("Database " + databaseName + " was not deleted !! ");
        }
    }

    @Override
    public final void onCreate(final SQLiteDatabase db)
    {
        DatabaseManager.log.info("On Create GalririxSQLiteDatabaseHelper");
        // messages is created before attachments, whose create statement refers to messages(id),
        // so the referenced table already exists.
        db.execSQL(MessageTables.createSql);
        db.execSQL(AttachmentTable.createTableSql);
        // This homebases definition already has olddbversion, is_default and is_free, the columns
        // that upgrade steps 8 and 9 add to older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS homebases (id TEXT NOT NULL, name TEXT NOT NULL, lip TEXT, lport INTEGER, eip TEXT, eport INTEGER, rip TEXT, rport INTEGER, selected BOOLEAN, conn_type TEXT, owned BOOLEAN, tcp BOOLEAN, dbversion TEXT, wallpaper TEXT, pctype INTEGER, features INTEGER, olddbversion TEXT, is_default BOOLEAN, is_free BOOLEAN,  PRIMARY KEY (\"id\"));");
        db.execSQL(SharedResourceTables.createSql);
        db.execSQL("CREATE INDEX IF NOT EXISTS shared_resources_share_name_idx ON shared_resources(name)");
        db.execSQL("CREATE INDEX IF NOT EXISTS shared_resources_share_res_id_idx ON shared_resources(resource_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS shared_resources_share_att_id_idx ON shared_resources(attachment_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS shared_resources_share_msg_id_idx ON shared_resources(resource_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS  shared_resources_lshare_ib_id_idx ON shared_resources(lib_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS  shared_resources_share_lastaccess_idx ON shared_resources(last_access)");
        db.execSQL("CREATE INDEX IF NOT EXISTS  shared_resources_share_parentid_idx ON shared_resources(parentId)");
        // shared_resources_data must exist before the unique index on it below is created.
        db.execSQL(SharedResourceDataTables.createSql);
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS shared_resources_data_idx ON shared_resources_data(resource_id,data_type,value)");
    }


    @Override
    public final void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion)
    {
        DatabaseManager.log.info("Upgrading DB from version " + oldVersion + ". to version " + newVersion + ".");

        switch (oldVersion)
        {
            // Cases fall through. A version 7 file runs steps 7, 8, 9 and 10 in that order, while
            // a version 9 file runs only 9 and 10.
            case 7:
                // homebases is rebuilt by copying: the old table is renamed, the new one is
                // created, every row is copied across, and the old table is dropped.
                db.execSQL("ALTER TABLE homebases RENAME TO homebases_temp");
                // This is the shape after step 7, without the columns added in steps 8 and 9.
                // Those ALTER statements would fail on a column that already exists, so onCreate's
                // full definition cannot be used here.
                db.execSQL("CREATE TABLE IF NOT EXISTS homebases (id TEXT NOT NULL, name TEXT NOT NULL, lip TEXT, lport INTEGER, eip TEXT, eport INTEGER, rip TEXT, rport INTEGER, selected BOOLEAN, conn_type TEXT, owned BOOLEAN, tcp BOOLEAN, dbversion TEXT, wallpaper TEXT, pctype INTEGER, features INTEGER,  PRIMARY KEY (\"id\"));");
                // SELECT *,3 needs the old table to have exactly one column fewer than the new
                // one, which has 16. Each copied row gets 3 in that last column, features.
                db.execSQL("INSERT INTO homebases SELECT *,3 FROM homebases_temp");
                db.execSQL("DROP TABLE homebases_temp");

            case 8:
                db.execSQL("ALTER TABLE homebases ADD COLUMN olddbversion TEXT");

            case 9:
                db.execSQL("ALTER TABLE homebases ADD COLUMN is_default BOOLEAN");
                db.execSQL("ALTER TABLE homebases ADD COLUMN is_free BOOLEAN");

                // Raised only for files that pass through step 9, that is, files at version 7, 8
                // or 9.
                GalririxApplication.pendingUpgrade = true;

            case 10:
                // Both tables must exist at this point, because DROP TABLE without IF EXISTS fails
                // on a missing table. They are then recreated empty, so stored messages and
                // attachments are gone.
                db.execSQL("DROP TABLE messages");
                db.execSQL("DROP TABLE attachments");

                db.execSQL(MessageTables.createSql);
                db.execSQL(AttachmentTable.createTableSql);

                db.execSQL(SharedResourceTables.createSql);
                // These index statements use IF NOT EXISTS, so they do nothing where an index is
                // already there.
                db.execSQL("CREATE INDEX IF NOT EXISTS shared_resources_share_name_idx ON shared_resources(name)");
                db.execSQL("CREATE INDEX IF NOT EXISTS shared_resources_share_res_id_idx ON shared_resources(resource_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS shared_resources_share_att_id_idx ON shared_resources(attachment_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS shared_resources_share_msg_id_idx ON shared_resources(resource_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS  shared_resources_lshare_ib_id_idx ON shared_resources(lib_id)");
                db.execSQL("CREATE INDEX IF NOT EXISTS  shared_resources_share_lastaccess_idx ON shared_resources(last_access)");
                db.execSQL("CREATE INDEX IF NOT EXISTS  shared_resources_share_parentid_idx ON shared_resources(parentId)");
                db.execSQL(SharedResourceDataTables.createSql);
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS shared_resources_data_idx ON shared_resources_data(resource_id,data_type,value)");

                try
                {
                    // The last change id goes back to 0 once the message tables are empty. Any
                    // Throwable from saving it is caught, pendingHomebaseReset is set instead, and
                    // the upgrade still completes.
                    AppPreferences.setMessagesLastChangeId(0L);
                }
                catch (Throwable t)
                {
                    GalririxApplication.pendingHomebaseReset = true;
                }

                break;

            // Versions outside 7 to 10 drop messages, attachments and homebases, then rebuild
            // through onCreate. The shared resource tables are not dropped here.
            default:
                db.execSQL("DROP TABLE IF EXISTS messages");
                db.execSQL("DROP TABLE IF EXISTS attachments");
                db.execSQL("DROP TABLE IF EXISTS homebases");
                onCreate(db);
                break;
        }
    }
}
