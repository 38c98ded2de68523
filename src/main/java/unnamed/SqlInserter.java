/*
 * Inserts one row by building an INSERT statement from ContentValues, compiling it on the wrapped
 * database and binding each value to its placeholder. Each key becomes a column and each value a ?
 * placeholder; with no values the row is written as a single NULL into nullColumnHack. A compiled
 * statement is closed whether execution succeeds or throws.
 */
package unnamed;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteStatement;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class SqlInserter {

    private static final String[] conflictClauses = {"", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE "};

    private SQLiteDatabase database;

    public SqlInserter(SQLiteDatabase database) {
        this.database = database;
    }

    public final void insert(String table, String nullColumnHack, ContentValues values, int conflict) {
        // Fails before any SQL is built if the database has been closed.
        if (!this.database.isOpen()) {
            throw new IllegalStateException("database not open");
        }

        StringBuilder valuesBuffer = new StringBuilder(152);

        // always inserts with the OR REPLACE clause, whatever conflict is passed
        valuesBuffer.append("INSERT");
        valuesBuffer.append(conflictClauses[5]);
        valuesBuffer.append(" INTO ");
        valuesBuffer.append(table);
        StringBuilder argsList = new StringBuilder(40);
        boolean columnsAppended = false;
        Set entries = null;
        // A null or empty ContentValues takes the else branch instead of producing an empty column
        // list.
        if (values != null && values.size() > 0) {
            entries = values.valueSet();
            Iterator columnIterator = entries.iterator();
            valuesBuffer.append('(');


            while (columnIterator.hasNext()) {
                if (columnsAppended) {
                    valuesBuffer.append(", ");
                    argsList.append(", ");
                }

                columnsAppended = true;
                Map.Entry entry = (Map.Entry) columnIterator.next();
                valuesBuffer.append((String) entry.getKey());
                argsList.append('?');
            }

            valuesBuffer.append(')');
        } else {
            valuesBuffer.append("(" + nullColumnHack + ") ");
            argsList.append("NULL");
        }
        // For values holding name and size this yields "INSERT OR REPLACE  INTO t(name, size)
        // VALUES(?, ?);", with columns in the set's iteration order.
        valuesBuffer.append(" VALUES(").append(argsList).append(");");

        SQLiteStatement stmt = null;
        try {
            stmt = this.database.compileStatement(valuesBuffer.toString());
            if (entries != null) {
                // The same entry set is iterated again, so the i-th value binds to the i-th column
                // named above; bindObjectToProgram picks the bind call from the value's type.
                int key = entries.size();
                Iterator iter = entries.iterator();
                for (int i = 0; i < key; ++i) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    DatabaseUtils.bindObjectToProgram(stmt, i + 1, entry.getValue());
                }
            }
            stmt.execute();
        } catch (SQLiteDatabaseCorruptException e) {
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
