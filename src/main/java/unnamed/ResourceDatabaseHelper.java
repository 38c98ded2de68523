/*
 * Opens and versions the SQLite database that holds local resources, their key-value data, file
 * uploads and playlists. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
 * stored version is below DATABASE_VERSION. It calls onOpen on every open, and this class uses it
 * to turn on foreign key checks for writable connections so that deleting a resource cascades to
 * resource_data. Upgrades from 11 or 12 change tables in place; any other older version drops
 * tables and rebuilds them through onCreate.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class ResourceDatabaseHelper extends SQLiteOpenHelper
{
    private Context context;
    private String databaseName;

    /**
     * The helper compares this number with the one stored in the file. A stored version with no
     * case of its own in onUpgrade falls to the drop-and-rebuild branch.
     */
    private static final int DATABASE_VERSION = 13;

    /**
     * Whatever factory and version the caller passes, the helper opens with the default cursor
     * factory and DATABASE_VERSION.
     */
    public ResourceDatabaseHelper(final Context context, final String dbName, final SQLiteDatabase.CursorFactory factory,
                                  final int ignored)
    {
        super(context, dbName, null, DATABASE_VERSION);
        // The context and name are kept so deleteDatabase can remove the same file later.
        this.context = context;
        this.databaseName = dbName;
    }

    // Deleting this database
    public final void deleteDatabase()
    {
        // Context.deleteDatabase returns false when no file was removed, for example when it does
        // not exist. The outcome is only logged, never thrown.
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
        // Every statement is logged before any of them runs, so the log holds the whole schema
        // even if a later execSQL throws.
        Log.d("PLKST Tables", ResourceTables.createSql );
        Log.d("PLKST Tables", "CREATE  TABLE IF NOT EXISTS resource_data (  _id INTEGER PRIMARY KEY, data_type INTEGER, resource_id INTEGER REFERENCES resources(resource_id) ON DELETE CASCADE, value TEXT, UNIQUE(resource_id,data_type) ON CONFLICT REPLACE)");
        Log.d("PLKST Tables", "CREATE TABLE IF NOT EXISTS file_uploads (id INTEGER NOT NULL, uuid TEXT NOT NULL, file_name TEXT NOT NULL, file_hash BLOB NOT NULL, file_path TEXT NOT NULL, file_size INTEGER NOT NULL, parent_id INTEGER NOT NULL, transfer_state TEXT, start_transfer_time INTEGER, PRIMARY KEY (id));");
        Log.d("PLKST Tables", "CREATE INDEX IF NOT EXISTS resources_name_idx ON resources(name)");
        Log.d("PLKST Tables", "CREATE INDEX IF NOT EXISTS  resources_lastaccess_idx ON resources(last_access)");
        Log.d("PLKST Tables", "CREATE INDEX IF NOT EXISTS  resources_parentid_idx ON resources(parentId)");
        Log.d("PLKST Tables", "CREATE INDEX IF NOT EXISTS  resources_lib_id_idx ON resources(lib_id)");
        Log.d("PLKST Tables", "CREATE INDEX IF NOT EXISTS resources_res_id_idx ON resources(resource_id)");
        Log.d("PLKST Tables", "CREATE UNIQUE INDEX IF NOT EXISTS resource_data_idx ON resource_data(resource_id,data_type, value)");
        Log.d("PLKST Tables", PlaylistTables.createSql);

        // resources must be created first, because the indexes below are built on its columns and
        // CREATE INDEX fails on a missing table.
        db.execSQL(ResourceTables.createSql );
        // UNIQUE(resource_id, data_type) ON CONFLICT REPLACE keeps one value per resource and
        // type. Inserting a second row for resource 5, type 2 deletes the earlier row. The cascade
        // on delete applies only while foreign keys are on; see onOpen.
        db.execSQL("CREATE  TABLE IF NOT EXISTS resource_data (  _id INTEGER PRIMARY KEY, data_type INTEGER, resource_id INTEGER REFERENCES resources(resource_id) ON DELETE CASCADE, value TEXT, UNIQUE(resource_id,data_type) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS file_uploads (id INTEGER NOT NULL, uuid TEXT NOT NULL, file_name TEXT NOT NULL, file_hash BLOB NOT NULL, file_path TEXT NOT NULL, file_size INTEGER NOT NULL, parent_id INTEGER NOT NULL, transfer_state TEXT, start_transfer_time INTEGER, PRIMARY KEY (id));");
        db.execSQL("CREATE INDEX IF NOT EXISTS resources_name_idx ON resources(name)");
        db.execSQL("CREATE INDEX IF NOT EXISTS  resources_lastaccess_idx ON resources(last_access)");
        db.execSQL("CREATE INDEX IF NOT EXISTS  resources_parentid_idx ON resources(parentId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS  resources_lib_id_idx ON resources(lib_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS resources_res_id_idx ON resources(resource_id)");
        // This index also covers value. Any two rows that differ in resource_id or data_type
        // already pass it, so the table's narrower unique pair is what decides conflicts.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS resource_data_idx ON resource_data(resource_id,data_type, value)");
        db.execSQL(PlaylistTables.createSql);
    }


    @Override
    public final void onOpen(final SQLiteDatabase db)
    {
        super.onOpen(db);
        // SQLite keeps the foreign key setting per connection, so it is set on every open rather
        // than once in onCreate. Read-only connections are left as they are because they cannot
        // change rows.
        if (!db.isReadOnly())
        {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion)
    {
        DatabaseManager.log.info("Upgrading DB from version " + oldVersion + ". to version " + newVersion + ".");

        // Cases fall through, so an older file runs every step from its version up. Version 11
        // runs the 11 and 12 steps; version 12 runs only the 12 step.
        switch (oldVersion)
        {
            case 11:
                // onCreate already gives new databases this column in both tables; this step
                // brings version 11 files in line.
                db.execSQL("ALTER TABLE resources ADD COLUMN start_transfer_time INTEGER");
                db.execSQL("ALTER TABLE file_uploads ADD COLUMN start_transfer_time INTEGER");
            case 12:
                // Adding is_dirty and creating the playlist tables takes a version 12 file to the
                // current schema.
                db.execSQL("ALTER TABLE resources ADD COLUMN is_dirty BOOLEAN");
                db.execSQL(PlaylistTables.createSql);
                break;
            // A file at version 10, for example, matches neither case above and lands here.
            default:
                // Any other version: clear the stored data and run onCreate again
                AppPreferences.clearHbSyncPosition();
                db.execSQL("DROP TABLE IF EXISTS resources");
                db.execSQL("DROP TABLE IF EXISTS file_uploads");

                // Dropping a table also drops its indexes, so onCreate rebuilds resources,
                // file_uploads and their indexes. resource_data is not dropped, and its IF NOT
                // EXISTS statement leaves it and its rows in place.
                onCreate(db);
                break;
        }
    }
}
