/*
 * Gives static, synchronous read and write access to two SQLite databases. One is a common
 * database ("galririx_common") holding homebases, messages, attachments and shared_resources. The
 * other is a per-homebase database, named from a template plus the selected homebase id, holding
 * resources, resource_data and file_uploads. Most read methods build SQL, step a Cursor into model
 * objects through their fromCursor factories and release the cursor in a finally block. Several
 * list methods then refill the shared childCounts map with per-folder child counts, so a caller
 * must read childCounts after the list call and before the next counting call clears it. Writes
 * notify weak-referenced listeners keyed by listener type plus object, and saving a homebase whose
 * stored db version differs deletes that homebase's database first.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.galririx.state.GalririxApplication;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseManager {
	/**
	 * Assigned in the static block as a bare DELETE on file_uploads; deleteFileUpload appends its
	 * own WHERE clause.
	 */
	private static final String fileUploadsDeleteQuery;
	/**
	 * REPLACE statement with one placeholder per LocalFileResource column, bound by
	 * LocalFileResource.bindValues in saveFileUpload. Static initializers and the static block run
	 * in textual order, so these two field initializers run before the block at the end of the
	 * class.
	 */
	private static final String fileUploadsInsertQuery = buildReplaceQuery("file_uploads",
			LocalFileResource.columnNames);
	private static final String fileUploadsSelectQuery = buildSelectQuery("file_uploads",
			LocalFileResource.columnNames);
	/**
	 * The four homebase statements are built in the static block from HomeBaseServer.COLUMNS;
	 * callers append WHERE clauses to them.
	 */
	private static final String homebasesSelectQuery;
	private static final String homebasesInsertQuery;
	private static final String homebasesUpdateQuery;
	private static final String homebasesDeleteQuery;
	/**
	 * Maps a key made by string concatenation of listener type and object (for example "messages"
	 * and 42L give "messages42") to a list of WeakReference entries. All access synchronizes on
	 * this map, and weak references let a listener be collected without being removed.
	 */
	private static final Map listeners;
	static Logger2 log = Logger2.getInstance("Misc." + DatabaseManager.class.getSimpleName());

	/**
	 * Id of the homebase whose database getCurrentDbHelper opens. It is filled lazily from the
	 * selected homebase, changed by setCurrentHomebase for selected owned homebases, and set by
	 * resetHomebase before that homebase's database is deleted.
	 */
	private static String currentHomebaseId = null;
	/**
	 * Cache read by getSelectedHomebase(true); it is only written when the query finds a row, so
	 * an empty result leaves the previous value in place.
	 */
	private static HomeBaseServer selectedHomebase = null;

	/**
	 * Helper for the per-homebase database; setting it to null forces getCurrentDbHelper to build
	 * a new one on the next call.
	 */
	private static ResourceDatabaseHelper dbHelper = null;
	private static SharedDatabaseHelper commonDbHelper = null;

	/**
	 * Name of the per-homebase database currently open, compared by endsWith against
	 * currentHomebaseId to detect a homebase switch; it starts as the raw template, and dbHelper
	 * is still null at that point, so the first call builds a helper anyway.
	 */
	private static String currentDbName = "galririx_%s";
	/**
	 * Filled by String.format with the homebase id; an id "abc" gives "galririx_abc".
	 */
	private static String dbNameTemplate = "galririx_%s";
	/**
	 * Cached parent-folder lists keyed by Integer lib type. It is cleared before each put, so it
	 * holds one lib type at most, and asking for a different lib type always misses.
	 */
	private static final Map resourcesCache = new HashMap();
	/**
	 * Maps parentId (Long) to child count (Long). Each count* method clears and refills it, so it
	 * only reflects the most recent list call that counted children, and parents with no matching
	 * children have no entry.
	 */
	public static Map childCounts = new HashMap();

	/**
	 * Counts rows in the per-homebase resources table with the given parent and a type equal to
	 * the ItemType's string form. COUNT(*) yields one row, and count stays 0 only if that row is
	 * absent.
	 */
	public static int countChildrenByType(ItemType p_inType, long p_parentId) {
		int count = 0;
		String sql = "SELECT COUNT(*) FROM resources WHERE parentId = ? and type = ?";
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(p_parentId), p_inType.toString() });
		try {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			return count;
		} finally {
			// deactivate and close run in finally, so the cursor is released even when reading the
			// row throws.
			cursor.deactivate();
			cursor.close();
		}
	}

	/**
	 * Looks a homebase up by id in the common database; the finally block runs after the return
	 * value is computed, so null comes back when no row matches.
	 */
	public static HomeBaseServer getHomebaseById(String p_inId) {
		String query = homebasesSelectQuery + " WHERE id = ?";
		HomeBaseServer homebase = null;
		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { p_inId });
		try {
			if (cursor.moveToFirst()) {
				homebase = HomeBaseServer.fromCursor(cursor);
			}
			return homebase;
		} finally {
			cursor.deactivate();
			cursor.close();
		}
	}

	/**
	 * With preferCache true and a cached value present, no query runs. Otherwise the first row
	 * with both selected and owned stored as the text "true" is read and cached. If no row
	 * matches, null is returned, but the cache still holds whatever it held before.
	 */
	public static HomeBaseServer getSelectedHomebase(boolean preferCache) {
		HomeBaseServer homebase = null;

		if ((!preferCache) || (selectedHomebase == null)) {
			String query = homebasesSelectQuery + " WHERE selected = ? AND owned = ?";
			SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

			Cursor cursor = db.rawQuery(query,
					new String[] { Boolean.TRUE.toString(), Boolean.TRUE.toString() });
			try {
				if (cursor.moveToFirst()) {
					homebase = HomeBaseServer.fromCursor(cursor);
					selectedHomebase = homebase;
				}
			} finally {
				cursor.deactivate();
				cursor.close();
			}
		} else {
			homebase = selectedHomebase;
		}

		return homebase;
	}

	public static LibraryItem getResourceByIdAndLibType(long resourceId, int lib_id) {
		LibraryItem record = null;

		// The test libtype & lib_id = lib_id parses as (libtype & lib_id) = lib_id, because SQLite
		// binds & tighter than =. For example, libtype 6 with lib_id 4 gives 6 & 4 = 4 and
		// matches, while lib_id 1 gives 0 and does not.
		String sql = ResourceTables.SELECT_SQL
				+ " WHERE resource_id = ? AND (libtype & "
				+ lib_id + " = " + lib_id + ")";

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(resourceId) });
		try {
			// The loop overwrites record on each row, so if several rows match, the last one read
			// is returned.
			while (cursor.moveToNext()) {
				record = LibraryItem.fromCursor(cursor);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		return record;
	}

	/**
	 * month must be a first-of-month key in the exact 'YYYY-MM-01' form that strftime produces in
	 * getMonthHeaders. The DateTaken value is read as Unix seconds. Adding 1 in the ORDER BY
	 * forces a numeric sort of the stored value, so the newest item comes first, ties go by name,
	 * and LIMIT 1 keeps it. The result is null when the month has no items.
	 */
	private static TransferItem getFirstItemForMonth(String month, int lib_id) {
		TransferItem item = null;

		String sql = "select resources.* from resources, resource_data "
				+
				" where resource_data.data_type = " + InfoType.DateTaken.getCode()
				+
				"  and strftime('%Y-%m-01', resource_data.value, 'unixepoch') = '" + month + "' "
				+
				" and resource_data.resource_id = resources.resource_id " +
				" and (resources.libtype & " + lib_id + " = " + lib_id + ") " +
				" order by resource_data.value+1 desc, " +
				" resources.name asc limit 1";

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		Cursor c = db.rawQuery(sql, null);
		try {
			if (c.moveToNext()) {
				item = LibraryItem.fromCursor(c);
			}
		} finally {
			c.deactivate();
			c.close();
		}
		return item;
	}

	/**
	 * Joins the column names with ", "; for ("homebases", {"id", "name"}) it yields "SELECT id,
	 * name FROM homebases".
	 */
	private static String buildSelectQuery(String tableName, String[] columns) {
		StringBuffer buf = new StringBuffer();
		buf.append("SELECT ");
		for (int index = 0; index < columns.length; ++index) {
			buf.append(columns[index]);
			if (index != columns.length - 1) {
				buf.append(", ");
			}
		}
		buf.append(" FROM ").append(tableName);
		return buf.toString();
	}

	/**
	 * The left join yields one row per resource_data entry, or a single row with null data when
	 * there is none. Rows are grouped by column 0: the first row for an id creates the item, and
	 * later rows add their data through readData. libtype is compared for exact equality here, not
	 * as a bitmask.
	 */
	public static List getFileResources(int libtype) {
		Map resources = new HashMap();
		List list = new ArrayList();
		SQLiteDatabase db = getCurrentDbHelper().getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT * from resources left join resource_data on resources.resource_id=resource_data.resource_id where libtype=? and type='f'",
						new String[] { String.valueOf(libtype) });
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				if (resources.containsKey(id)) {
					LibraryItem item = (LibraryItem) resources.get(id);
					item.readData(cursor);
				} else {
					resources.put(id, LibraryItem.fromCursor(cursor));
				}
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		// The list is built from HashMap values, so its order is the map's iteration order.
		list.addAll(resources.values());

		return list;
	}

	/**
	 * Returns folders that directly contain files whose libtype includes every bit of lib_type.
	 * useCache is passed to countChildrenByParent as countDirs, so when it is false only files are
	 * counted in childCounts.
	 */
	public static List getResourcesForLibType(int lib_type, boolean useCache) {

		List resources = null;
		// The int key is boxed to Integer here, which matches the Integer.valueOf key used by the
		// put below.
		if (resourcesCache.get(lib_type) != null) {
			// A cache hit returns a fresh copy, so a caller that changes the list does not change
			// the cached one.
			resources = new ArrayList();
			resources.addAll((Collection) resourcesCache.get(Integer.valueOf(lib_type)));
			List positionIds = new ArrayList();
			for (TransferItem item : (List<TransferItem>) resources) {
				positionIds.add(Long.valueOf(item.getKey()));
			}

			// Child counts are recomputed even on a cache hit, because another call may have
			// overwritten the shared childCounts map since the list was cached.
			countChildrenByParent(positionIds, lib_type, useCache);
		} else {
			resources = new ArrayList();

			String query = ResourceTables.SELECT_SQL
					+ " WHERE resource_id in (SELECT DISTINCT parentId from resources where type ='f'" +
					" AND (libtype & " + lib_type + ") = " + lib_type + ") order by name asc";

			Map resourceRecords = new HashMap();
			SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			try {
				while (cursor.moveToNext()) {
					LibraryItem item = LibraryItem.fromCursor(cursor);
					resourceRecords.put(Long.valueOf(item.getKey()), item);
				}
			} finally {
				cursor.deactivate();
				cursor.close();
			}

			List parents = new ArrayList();
			parents.addAll(resourceRecords.keySet());
			countChildrenByParent(parents, lib_type, useCache);

			resources.addAll(resourceRecords.values());

			// Only the newest lib type is cached; the previous entry is dropped first.
			resourcesCache.clear();
			List cache = new ArrayList();
			cache.addAll(resources);
			resourcesCache.put(Integer.valueOf(lib_type), cache);
		}

		return resources;
	}

	/**
	 * Returns top-level directories (parentId 0, type 'd') whose lib_id column matches any of the
	 * given masks. A null or empty list returns an empty list without running a query, which also
	 * keeps buildLibIdFilter from producing an empty "()". Child counts use the same lib filter as
	 * getChildrenForLib.
	 */
	private static List getRootDirectoriesForLibs(long lib_id, List lib_ids) {
		List rootDirs = new ArrayList();

		if ((lib_ids != null) && (!lib_ids.isEmpty())) {
			List parents = new ArrayList();

			String query = ResourceTables.SELECT_SQL
					+ " WHERE parentId = 0 AND type = 'd' AND "
					+ buildLibIdFilter(lib_ids);

			query = query + " ORDER BY name asc";
			SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			try {
				while (cursor.moveToNext()) {
					LibraryItem item = LibraryItem.fromCursor(cursor);
					rootDirs.add(item);
					parents.add(Long.valueOf(item.getKey()));
				}
			} finally {
				cursor.deactivate();
				cursor.close();
			}

			if (parents.size() > 0) {
				countChildrenByLib(parents, lib_id, true);
			}
		}

		return rootDirs;
	}

	/**
	 * Attachment rows do not carry the message's homebase db version or share type, so both are
	 * copied from the message onto each record.
	 */
	public static List getAttachmentsForMessage(ShareNotification message) {
		List attachments = new ArrayList();

		String query = AttachmentTable.SELECT_SQL + " WHERE message_id = " +
				message.getMessageId();
		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				ResourceRecord attachment = ResourceRecord.fromCursor(cursor);
				attachment.setHbDbVersion(message.getHbDbVersion());
				attachment.setShareType(message.getShareType());
				attachments.add(attachment);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		return attachments;
	}

	// Lists the shared files and folders directly under the given item
	public static List getChildResources(TransferItem p_inParentLibItem) {
		List siblings = new ArrayList();
		List parents = new ArrayList();
		StringBuilder query = new StringBuilder();
		// Stays -1 when the item is neither a MediaFile nor a ResourceWrapper; the parent's own
		// key is then used with message id -1.
		long equalCriteria = -1L;
		long parentId = p_inParentLibItem.getKey();
		if (p_inParentLibItem instanceof MediaFile) {
			equalCriteria = ((MediaFile) p_inParentLibItem).getMessageId();
		} else if (p_inParentLibItem instanceof ResourceWrapper) {
			equalCriteria = ((ResourceWrapper) p_inParentLibItem).getFileHandler().getMessageId();
			// For a wrapper, both the message id and the parent come from objects it holds, not
			// from the wrapper's own key.
			parentId = ((ResourceWrapper) p_inParentLibItem).getSession().getKey();
		}
		query.append(SharedResourceTables.SELECT_SQL)
				.append(" WHERE parentId = ")
				.append(parentId)
				.append(" AND message_id")
				.append("= ")
				.append(equalCriteria);
		StringBuilder fType = new StringBuilder();
		fType.append("(type = 'f' )");
		StringBuilder dType = new StringBuilder();
		dType.append("(type = 'd')");
		query.append(" AND (").append(fType).append(" OR ").append(dType).append(")");
		query.append(" order by last_access")
				.append(" desc, name")
				.append(" asc");

		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query.toString(), null);
		try {
			while (cursor.moveToNext()) {
				MediaFile item = MediaFile.fromCursor(cursor);
				siblings.add(item);
				if (item.getResourceType() == ItemType.Directory) {
					parents.add(Long.valueOf(item.getKey()));
				}
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}
		// Only directories are counted, and only against the same message id, so the counts match
		// what this method would list for each folder.
		if (parents.size() > 0) {
			countSharedChildren(parents, true, equalCriteria);
		}

		return siblings;
	}

	public static List getResourcesForMonth(TransferItem p_inParentLibItem, int lib_id) {
		List list = new ArrayList();

		// The cast requires a DateHeaderItem. That header's date was parsed from a first-of-month
		// key, and formatting it with the same pattern in the same default time zone gives back
		// the key that strftime produces below.
		String monthStart = new SimpleDateFormat("yyyy-MM-dd").format(((DateHeaderItem) p_inParentLibItem)
				.getDate());

		// The select * join returns columns from both tables; LibraryItem.fromCursor reads the
		// joined row. Items are ordered newest DateTaken first, with the value compared
		// numerically.
		String sql = "select * from resources, resource_data "
				+
				" where resource_data.data_type = " + InfoType.DateTaken.getCode()
				+
				"  and strftime('%Y-%m-01', resource_data.value, 'unixepoch') = '" + monthStart + "' "
				+
				" and resource_data.resource_id = resources.resource_id " +
				" and (resources.libtype & " + lib_id + " = " + lib_id + ") " +
				" order by resource_data.value+1 desc";

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		Cursor c = db.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				LibraryItem item = LibraryItem.fromCursor(c);
				list.add(item);
			}
		} finally {
			c.deactivate();
			c.close();
		}
		return list;
	}

	/**
	 * Same grouping as getFileResources, restricted to the files directly under item. lib_id must
	 * equal libtype exactly, and the left join can produce several rows for one file.
	 */
	public static List getFilesByParent(TransferItem item, long lib_id) {
		Map childRecords = new HashMap();
		List children = new ArrayList();

		String query = "SELECT * from resources left join resource_data on resources.resource_id=resource_data.resource_id where libtype=?"
				+ " and type='f'"
				+ " and parentId = " + item.getKey()
				+ " order by last_access desc, name asc";

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(lib_id) });
		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				if (childRecords.containsKey(id)) {
					LibraryItem li = (LibraryItem) childRecords.get(id);
					li.readData(cursor);
				} else {
					childRecords.put(id, LibraryItem.fromCursor(cursor));
				}
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		children.addAll(childRecords.values());

		return children;
	}

	/**
	 * A null type returns every message; otherwise only messages whose type equals the ShareType's
	 * value.
	 */
	public static List getMessagesByType(ShareType p_inMsgType) {
		List messageList = new ArrayList();
		String columnList = MessageTables.SELECT_SQL;

		StringBuilder builder = new StringBuilder(columnList);
		if (p_inMsgType != null) {
			builder.append(" WHERE type = ").append(p_inMsgType.getValue());
		}

		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

		Cursor cursor = db.rawQuery(builder.toString(), null);
		try {
			while (cursor.moveToNext()) {
				ShareNotification item = ShareNotification.fromCursor(cursor);
				messageList.add(item);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		return messageList;
	}

	/**
	 * Returns resource ids (column 0), not items. The name is wrapped in % for a substring LIKE,
	 * which SQLite matches case-insensitively for ASCII, so "cat" matches a file named
	 * "Concatenate". % or _ inside searchName also act as wildcards. A libType of 64 skips the lib
	 * filter.
	 */
	public static List searchFilesByName(String searchName, byte libType) {
		List resourceIds = new ArrayList();

		String query = ResourceTables.SELECT_SQL + " WHERE name LIKE ? AND type = ?";
		if (libType != (byte) 64) {
			query = query + " AND ((libtype & " + libType + ") = " + libType + ")";
		}

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { "%" + searchName + "%", ItemType.File.toString
				() });
		try {
			while (cursor.moveToNext()) {
				resourceIds.add(Long.valueOf(cursor.getLong(0)));
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}
		return resourceIds;
	}

	/**
	 * ids must hold at least one element, because ids[0] is read unconditionally. For {3, 7} the
	 * clause becomes "resource_id IN (3,7)". The rows come back in whatever order SQLite returns
	 * them, not in the order of ids.
	 */
	public static List getItemsByIds(long[] ids) {
		StringBuffer query = new StringBuffer(ResourceTables.SELECT_SQL + " WHERE resource_id IN (");
		query.append(ids[0]);
		for (int i = 1; i < ids.length; i++) {
			query.append(",").append(ids[i]);
		}

		query = query.append(")");

		List resources = new ArrayList();
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		Cursor cursor = db.rawQuery(query.toString(), null);
		try {
			while (cursor.moveToNext()) {
				LibraryItem item = LibraryItem.fromCursor(cursor);
				resources.add(item);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}
		return resources;
	}

	/**
	 * Builds "... WHERE parentId in (10,11)", then optionally the lib bitmask and a files-only
	 * filter, then groups by parentId. A lib_id of 64 skips the bitmask, and countDirs false
	 * restricts the count to rows whose type equals ItemType.File's string. A null or empty
	 * parents list leaves childCounts cleared and empty.
	 */
	private static Map countChildrenByParent(List parents, long lib_id, boolean countDirs) {
		childCounts.clear();
		if ((parents != null) && (parents.size() > 0)) {
			StringBuilder query = new StringBuilder("SELECT COUNT(*), parentId FROM resources WHERE ");

			query.append("parentId in (");
			for (int i = 0; i < parents.size(); i++) {
				query.append(parents.get(i));
				if (i < parents.size() - 1) {
					query.append(",");
				}
			}

			query.append(")");

			if (lib_id != (byte) 64) {
				// No space precedes AND, but SQLite splits ")AND" into separate tokens, so the
				// clause still parses.
				query.append("AND ((libtype").append(" & ").append(lib_id).append(") = ").append(lib_id).append
						(")");
			}

			if (!countDirs) {
				query.append(" AND type").append(" = '").append(ItemType.File.toString()).append("'");
			}

			query.append(" group by parentId");

			SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

			Cursor cursor = db.rawQuery(query.toString(), null);
			try {
				while (cursor.moveToNext()) {
					// Column 1 is the parentId and column 0 the count, matching the SELECT order
					// above.
					childCounts.put(cursor.getLong(1), cursor.getLong(0));
				}
			} finally {
				cursor.deactivate();
				cursor.close();
			}
		}

		return childCounts;
	}

	/**
	 * Shared-table counterpart of countChildrenByLib. It reads the common database and counts
	 * files and folders under each parent that belong to the same message id.
	 */
	private static Map countSharedChildren(List parents, boolean countDirs, long messageId) {
		childCounts.clear();
		if ((parents != null) && (parents.size() > 0)) {
			StringBuilder query = new StringBuilder("SELECT COUNT(*), parentId FROM shared_resources WHERE ");

			query.append("parentId in (");
			for (int i = 0; i < parents.size(); i++) {
				query.append(parents.get(i));
				if (i < parents.size() - 1) {
					query.append(",");
				}
			}

			query.append(") AND ").append("message_id=").append(messageId).append(" ");

			StringBuilder fType = new StringBuilder();
			fType.append("(type = 'f')");
			StringBuilder dType = new StringBuilder();
			dType.append("(type = 'd')");
			query.append(" AND (").append(fType).append(" OR ").append(dType).append(")");

			query.append(" group by parentId");

			SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

			Cursor cursor = db.rawQuery(query.toString(), null);
			try {
				while (cursor.moveToNext()) {
					childCounts.put(cursor.getLong(1), cursor.getLong(0));
				}
			} finally {
				cursor.deactivate();
				cursor.close();
			}
		}

		return childCounts;
	}

	/**
	 * Removes the rows that markSharedResourcesDeleted tagged with libtype -20, which makes
	 * deletion a two-step process across the two methods. Constraint errors are logged and not
	 * rethrown.
	 */
	public static void deleteAllSharedResources() {
		try {
			SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

			StringBuffer query = new StringBuffer();
			query.append("DELETE FROM shared_resources WHERE ").append("libtype= -20");
			db.execSQL(query.toString());
		} catch (SQLiteConstraintException e) {
			log.info("Exception while deleting resources : " + e);
		}
	}

	/**
	 * Tags every shared resource of the message with libtype -20 inside a transaction. The rows
	 * stay in the table until deleteAllSharedResources runs, and a constraint error rolls the
	 * update back.
	 */
	public static void markSharedResourcesDeleted(long messageId) {
		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("libtype", Integer.valueOf(-20));
			int affected = db.update("shared_resources", cv, "message_id = ?",
					new String[] { String.valueOf(messageId) });
			log.info("Rows affected by the prepare operation " + affected);
			db.setTransactionSuccessful();
		} catch (SQLiteConstraintException e) {
			log.errorWithCause("Error while updating resource.", e);
		} finally {
			db.endTransaction();
		}
	}

	public static void saveHomebase(HomeBaseServer homeBaseServer) {
		SQLiteStatement statement = null;
		try {
			// The comparison uses the stored row only if it is both selected and owned and has a
			// non-empty db version. A change then clears the sync position, deletes this
			// homebase's resource database and informs the application before the new row is
			// written.
			HomeBaseServer hbsFromDb = getSelectedOwnedHomebase(homeBaseServer.getUuid());
			if (((hbsFromDb != null) && (!(TextUtils.isEmpty(hbsFromDb.getDbVersion()))))
					&& (!hbsFromDb.getDbVersion().equalsIgnoreCase(
							homeBaseServer.getDbVersion()))) {
				log.debug("Received a HB with a changed db version.");
				AppPreferences.clearHbSyncPosition();
				handleDbVersionChanged(homeBaseServer);
				GalririxApplication.getInstance().onDatabaseVersionChanged();
			}

			SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

			// The stored row must be read before the delete below, so that its old version, owned
			// flag and selected flag can be carried onto the new record.
			HomeBaseServer storedHomebase = getHomebaseById(homeBaseServer.getUuid());
			String homeBaseId = homeBaseServer.getUuid();

			// sqlEscapeString wraps the id in single quotes and doubles any quote inside it.
			String deleteSql = homebasesDeleteQuery + " WHERE id = "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(homeBaseId));

			SQLiteStatement deleteStatement = getCommonDbHelper().getWritableDatabase
					().compileStatement(deleteSql);
			try {
				deleteStatement.execute();
			} finally {
				deleteStatement.close();
			}

			statement = db.compileStatement(homebasesInsertQuery);

			// Keeps the earliest known version. If the stored row has dbVersion "A" and no old
			// version, the new record's old version becomes "A". On a later save, the stored old
			// version "A" is kept even if the current version has moved on.
			if (storedHomebase != null) {
				if (storedHomebase.getOldDbVersionOrEmpty().length() > 0) {
					homeBaseServer.setOldDbVersion(storedHomebase.getOldDbVersionOrEmpty
							());
				} else {
					homeBaseServer.setOldDbVersion(storedHomebase.getDbVersion());
				}
				// For an existing homebase, owned and selected always come from the stored row, so
				// values set on the incoming object are overwritten. A new homebase keeps its own
				// flags.
				homeBaseServer.setOwned(storedHomebase.isOwned());
				homeBaseServer.setSelected(storedHomebase.isSelected());
			}
			homeBaseServer.bindStatement(statement);
			statement.execute();
			// This only switches the active resource database when the saved homebase is selected
			// and owned.
			setCurrentHomebase(homeBaseServer);
			notifyListeners("homebases", homeBaseServer.getUuid(), homeBaseServer);
		} catch (SQLiteConstraintException e) {
			log.info(homeBaseServer.toString());
			e.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	/**
	 * Upsert keyed on resource_id and parentId, taken from getKey and getParentId. When the
	 * update touches no row, the row is inserted. The transaction makes the pair atomic, and
	 * endTransaction without setTransactionSuccessful rolls back.
	 */
	public static void saveResource(LibraryItem item) {
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues values = item.toContentValues();
			// transfer_state is removed from the values, so the update leaves the stored transfer
			// state untouched. A newly inserted row gets the column's default instead.
			values.remove("transfer_state");
			int affected = db.update("resources", values,
					" resource_id = ? AND parentId = ?",
					new String[] { String.valueOf(item.getKey()), String.valueOf(item.getParentId()) });
			if (affected == 0) {
				db.insert("resources", null, values);
			}

			db.setTransactionSuccessful();
		} catch (SQLiteConstraintException e) {
			log.errorWithCause("Error while updating resource.", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The attachment is matched on its key and on getLibraryId as the message id. Listeners
	 * registered for "messages" plus that key are notified.
	 */
	public static void deleteAttachment(ResourceRecord resource) {
		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
		String query = " WHERE id = '" + resource.getKey() + "' AND message_id = '" +
				resource.getLibraryId() + "'";
		db.execSQL("DELETE FROM attachments" + query);
		notifyListeners("messages", Long.valueOf(resource.getKey()), resource);
	}

	/**
	 * REPLACE removes any row with a conflicting unique key before inserting, so saving a record
	 * again overwrites it.
	 */
	public static void saveFileUpload(LocalFileResource record) {
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement(fileUploadsInsertQuery);
			record.bindValues(statement);
			statement.execute();
			statement.close();
		} catch (SQLiteConstraintException e) {
			log.errorWithCause(e.getMessage(), e);
		} finally {
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * Same upsert as saveResource but on shared_resources in the common database, and no listeners
	 * are notified.
	 */
	public static void saveSharedResource(MediaFile file) {
		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
		try {
			db.beginTransaction();
			ContentValues values = file.toContentValues();
			values.remove("transfer_state");
			int affected = db.update("shared_resources", values,
					" resource_id = ? AND parentId = ?",
					new String[] { String.valueOf(file.getKey()), String.valueOf(file.getParentId()) });
			if (affected == 0) {
				db.insert("shared_resources", null, values);
			}

			db.setTransactionSuccessful();
		} catch (SQLiteConstraintException e) {
			log.errorWithCause("Error while updating resource.", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Registers under type + "Listen_ALL", so the listener hears every notification of that type,
	 * whatever object it is for.
	 */
	public static void addListener(DbContentListener listener, String listenerType) {
		addListener(listener, listenerType, "Listen_ALL");
	}

	public static void addListener(DbContentListener listener, String listenerType, Object object) {
		synchronized (listeners) {
			List<WeakReference> listenersForKey = (List) listeners.get(listenerType + object);
			if (listenersForKey == null) {
				listenersForKey = new ArrayList();
				listeners.put(listenerType + object, listenersForKey);
			}
			// Duplicates are not checked; adding the same listener twice gives two entries, and it
			// is called twice per notification.
			listenersForKey.add(new WeakReference(listener));
		}
	}

	/**
	 * Callbacks run synchronously on the caller's thread while the listeners lock is held. item
	 * may be null, as when handleDbVersionChanged announces a wiped database.
	 */
	private static void notifyListeners(String listenerType, Object object, Nameable item) {
		synchronized (listeners) {
			List listenersForKey = (List) listeners.get(listenerType + object);
			if (listenersForKey != null) {
				Iterator iterator = listenersForKey.iterator();
				while (iterator.hasNext()) {
					WeakReference<DbContentListener> weakListener = (WeakReference) iterator.next();
					if (weakListener.get() != null) {
						weakListener.get().dbContentChanged
								(item);
					}
				}
			}
		}

		// listeners registered for all objects of this type are told as well
		if (!object.equals("Listen_ALL"))
			notifyListeners(listenerType, "Listen_ALL", item);
	}

	/**
	 * The whole list is written in one transaction. For each item, MARK_DIRTY_SQL runs with its
	 * key and length, then the resources row is upserted, and for folders the data rows from
	 * getChildren go into resource_data. A constraint error logs and rolls back the whole batch.
	 * Any other exception propagates after endTransaction rolls back.
	 */
	public static void saveResources(List list) {
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		try {
			db.beginTransaction();
			for (LibraryItem item : (List<LibraryItem>) list) {
				ContentValues values = item.toContentValues();
				values.remove("transfer_state");
				ContentValues dirtyPayload = new ContentValues();
				dirtyPayload.put("is_dirty", Boolean.valueOf(true));
				db.execSQL(ResourceTables.MARK_DIRTY_SQL, new Object[] { Long.valueOf
						(item.getKey()), Long.valueOf(item.getLength()) });
				int affected = db.update("resources", values,
						" resource_id = ? AND parentId = ?",
						new String[] { String.valueOf(item.getKey()), String.valueOf(item.getParentId()) });
				if (affected == 0) {
					db.insert("resources", null, values);
				}
				if (item.isFolder()) {
					for (ContentValues data : (List<ContentValues>) item.getChildren()) {
						new SqlInserter(db).insert("resource_data",
								"", data, 5);
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLiteConstraintException e) {
			log.errorWithCause("Error while updating resource.", e);
		} finally {
			db.endTransaction();
		}
	}

	public static int countUnreadMessages() {
		int count = 0;

		// read is stored as the text 'false', so only rows with exactly that string count as
		// unread.
		StringBuilder builder = new StringBuilder("SELECT COUNT(*) FROM messages WHERE read = 'false'");

		GalririxApplication.isSupported();
		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

		Cursor cursor = db.rawQuery(builder.toString(), null);
		try {
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		return count;
	}

	/**
	 * Returns column 0 of the first row of TOTAL_SIZE_SQL, or -1 when there is no row. With
	 * useCache false, favorites are excluded by appending an AND, which requires TOTAL_SIZE_SQL to
	 * end inside a WHERE clause.
	 */
	public static long getFirstResourceId(boolean useCache) {
		long itemId = -1;

		String query = ResourceTables.TOTAL_SIZE_SQL;
		if (!useCache) {
			query = query + " AND isFavorite != '"
					+ Boolean.TRUE.toString() + "'";
		}
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		try {
			if (cursor.moveToNext()) {
				itemId = cursor.getLong(0);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		return itemId;
	}

	/**
	 * Returns the single most recently accessed file directly under item whose libtype includes
	 * every bit of lib_id, with name breaking ties. The result is null when there is none.
	 */
	public static TransferItem getLatestFileForParent(TransferItem item, int lib_id) {
		TransferItem latestFile = null;

		String query = ResourceTables.SELECT_SQL + " WHERE parentId = " + item.getKey()
				+ " AND type = ?"
				+ " AND (libtype & " + lib_id + " = " + lib_id + ")"
				+ " order by last_access desc, name asc LIMIT 1";

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		Cursor cursor = db
				.rawQuery(query, new String[] { ItemType.File.toString() });
		try {
			if (cursor.moveToNext()) {
				latestFile = LibraryItem.fromCursor(cursor);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		return latestFile;
	}

	/**
	 * Produces "DELETE  FROM " plus the table name; callers append " WHERE ..." or nothing.
	 */
	private static String buildDeleteQuery(String tableName) {
		StringBuffer buf = new StringBuffer();
		buf.append("DELETE ").append(" FROM ").append(tableName);
		return buf.toString();
	}

	/**
	 * For ("t", {"a", "b"}) this builds "REPLACE  INTO t (a,b) VALUES (?,? )". Placeholder count
	 * and column order match, so bindings must follow the columns array order.
	 */
	private static String buildReplaceQuery(String tableName, String[] columns) {
		StringBuffer buf = new StringBuffer();
		StringBuffer placeholders = new StringBuffer();
		buf.append("REPLACE ");
		buf.append(" INTO ");
		buf.append(tableName + " (");
		for (int index = 0; index < columns.length; ++index) {
			buf.append(columns[index]);
			placeholders.append("?");
			if (index != columns.length - 1) {
				buf.append(",");
				placeholders.append(",");
			}
		}
		buf.append(") VALUES (").append(placeholders + " )");
		return buf.toString();
	}

	// One header per month of DateTaken, with the number of items and the first item of that month
	public static List getMonthHeaders(int lib_id) {
		List list = new ArrayList();

		// Each group key is the first day of the UTC month of a Unix-seconds DateTaken value.
		// Groups are ordered by a numeric value taken from each group, so months run newest first.
		String sql = "select count(*), strftime('%Y-%m-01', value, 'unixepoch') from resource_data, resources"
				+
				" where resource_data.data_type = " + InfoType.DateTaken.getCode()
				+
				"  and resource_data.resource_id = resources.resource_id " +
				" and (resources.libtype & " + lib_id + " = " + lib_id + ") " +
				" group by strftime('%Y-%m-01', value, 'unixepoch') " +
				" order by value+1 desc";

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		Cursor c = db.rawQuery(sql, null);
		try {
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			while (c.moveToNext()) {
				// The month key is parsed in the default time zone. A second query per header then
				// finds the month's newest item through getFirstItemForMonth.
				DateHeaderItem header = new DateHeaderItem(format.parse(c.getString(1)), c.getInt(0));
				header.setParent(getFirstItemForMonth(c.getString(1), lib_id));
				list.add(header);
			}
		} catch (ParseException e) {
			return list;
		} finally {
			c.deactivate();
			c.close();
		}
		return list;
	}

	/**
	 * Lists all direct children of parent regardless of library, most recently accessed first.
	 * Folder child counts use 64, which skips the lib filter, and include directories.
	 */
	public static List getChildren(TransferItem parent) {
		List list = new ArrayList();
		List folderIds = new ArrayList();

		String query = ResourceTables.SELECT_SQL + " WHERE parentId = " + parent.getKey()
				+ " ORDER BY last_access DESC, name asc";

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				LibraryItem item = LibraryItem.fromCursor(cursor);
				list.add(item);
				if (item.getResourceType() == ItemType.Directory) {
					folderIds.add(Long.valueOf(item.getKey()));
				}
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		if (folderIds.size() > 0)
			countChildrenByParent(folderIds, 64L, true);
		return list;
	}

	/**
	 * Files must include every bit of lib_id, while directories are always listed. With lib_id 2,
	 * a file with libtype 3 is kept (3 & 2 = 2) and one with libtype 1 is dropped.
	 */
	public static List getChildrenForLib(TransferItem parent, long lib_id) {
		List list = new ArrayList();
		List folderIds = new ArrayList();
		StringBuilder query = new StringBuilder();
		query.append(ResourceTables.SELECT_SQL)
				.append(" WHERE parentId = ")
				.append(parent.getKey());
		StringBuilder fType = new StringBuilder();
		fType.append("(type = 'f' AND (libtype & ").append(lib_id).append(" = ").append(lib_id).append("))");
		StringBuilder dType = new StringBuilder();
		dType.append("(type = 'd')");
		query.append(" AND (").append(fType).append(" OR ").append(dType).append(")");
		query.append(" order by last_access")
				.append(" desc, name")
				.append(" asc");

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query.toString(), null);
		try {
			while (cursor.moveToNext()) {
				LibraryItem item = LibraryItem.fromCursor(cursor);
				list.add(item);
				if (item.getResourceType() == ItemType.Directory) {
					folderIds.add(Long.valueOf(item.getKey()));
				}
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		if (folderIds.size() > 0)
			countChildrenByLib(folderIds, lib_id, true);
		return list;
	}

	/**
	 * Uses the same file-or-directory filter as getChildrenForLib, so a folder's count matches the
	 * number of children that method would list for it.
	 */
	private static Map countChildrenByLib(List parents, long lib_id, boolean countDirs) {
		childCounts.clear();
		if ((parents != null) && (parents.size() > 0)) {
			StringBuilder query = new StringBuilder("SELECT COUNT(*), parentId FROM resources WHERE ");

			query.append("parentId in (");
			for (int i = 0; i < parents.size(); i++) {
				query.append(parents.get(i));
				if (i < parents.size() - 1) {
					query.append(",");
				}
			}

			query.append(")");

			StringBuilder fType = new StringBuilder();
			fType.append("(type = 'f' AND (libtype & ").append(lib_id).append(" = ").append(lib_id).append("))");
			StringBuilder dType = new StringBuilder();
			dType.append("(type = 'd')");
			query.append(" AND (").append(fType).append(" OR ").append(dType).append(")");

			query.append(" group by parentId");

			SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

			Cursor cursor = db.rawQuery(query.toString(), null);
			try {
				while (cursor.moveToNext()) {
					childCounts.put(cursor.getLong(1), cursor.getLong(0));
				}
			} finally {
				cursor.deactivate();
				cursor.close();
			}
		}

		return childCounts;
	}

	/**
	 * Deletes the message's shared resources at once, without the libtype -20 marking step.
	 */
	public static void deleteSharedResourcesByMessage(long messageId) {
		try {
			SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

			StringBuffer query = new StringBuffer();
			query.append("DELETE FROM shared_resources WHERE ")
					.append("message_id= ").append(String.valueOf(messageId));
			db.execSQL(query.toString());
		} catch (SQLiteConstraintException e) {
			log.info("Exception while deleting resources : " + e);
		}
	}

	/**
	 * Updates every homebase column, bound by bindStatement in COLUMNS order, for the row with
	 * this id. No exception is caught here, so a failure skips the current-homebase switch and the
	 * notification below.
	 */
	public static void updateHomebase(HomeBaseServer homeBaseServer) {
		SQLiteStatement statement = null;
		try {
			String sqlUpdate = homebasesUpdateQuery + " WHERE id = "
					+ DatabaseUtils.sqlEscapeString(String.valueOf(homeBaseServer.getUuid()));

			statement = getCommonDbHelper().getWritableDatabase().compileStatement(sqlUpdate);
			homeBaseServer.bindStatement(statement);
			statement.execute();
			statement.close();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
		setCurrentHomebase(homeBaseServer);
		notifyListeners("homebases", homeBaseServer.getUuid(), homeBaseServer);
	}

	/**
	 * Removes the registration made by the two-argument addListener.
	 */
	public static void removeListener(DbContentListener listener, String listenerType) {
		removeListener(listener, listenerType, "Listen_ALL");
	}

	/**
	 * Drops entries pointing at this listener and any cleared references, then removes the key
	 * once its list is empty. For a specific object, the same listener is also removed from the
	 * type's "Listen_ALL" list.
	 */
	public static void removeListener(DbContentListener listener, String listenerType, Object object) {
		synchronized (listeners) {
			List removeList = new ArrayList();
			List<WeakReference> listenersForKey = (List) listeners.get(listenerType + object);
			if (listenersForKey != null) {
				for (WeakReference weakReference : listenersForKey) {
					if (weakReference.get() != null) {
						if (weakReference.get() == listener) {
							removeList.add(weakReference);
						}
					} else {
						removeList.add(weakReference);
					}
				}
				listenersForKey.removeAll(removeList);
				if (listenersForKey.isEmpty())
					listeners.remove(listenerType + object);
			}
		}

		if (!object.equals("Listen_ALL"))
			removeListener(listener, listenerType, "Listen_ALL");
	}

	/**
	 * Writes the message with REPLACE_SQL. Listeners for "messages" plus its id are notified only
	 * after the statement succeeds.
	 */
	public static void saveMessage(ShareNotification message) {
		SQLiteStatement statement = null;
		try {
			statement = getCommonDbHelper().getWritableDatabase().compileStatement(
					MessageTables.REPLACE_SQL);
			message.bindStatement(statement);
			statement.execute();
			notifyListeners("messages", message.getMessageId(), message);
		} catch (SQLiteConstraintException e) {
			log.info(message.toString());
			log.errorWithCause(e.getMessage(), e);
		} finally {
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * Replaces the resource row by unique key and, for folders, inserts its data rows. No
	 * transaction wraps the two steps, so a failure in the data inserts leaves the resource row
	 * written.
	 */
	public static void saveResourceWithData(LibraryItem item) {
		SQLiteStatement statement = null;
		try {
			SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
			statement = db.compileStatement(ResourceTables.REPLACE_SQL);
			item.bindValues(statement);
			statement.execute();

			if (item.isFolder()) {
				for (ContentValues data : (List<ContentValues>) item.getChildren())
					new SqlInserter(db).insert("resource_data", "",
							data, 5);
			}
			// getParentId is the value bound to parentId in the upserts, so this notifies
			// listeners of the parent. The -1 key reaches listeners registered on "resources-1".
			notifyListeners("resources", Long.valueOf(item.getParentId()), item);
			notifyListeners("resources", Integer.valueOf(-1), item);
		} catch (SQLiteConstraintException e) {
			log.warnWithError(item.toString() + "\n", e);
		} finally {
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * Writes with REPLACE_SQL into the common database's attachments; no listeners are notified.
	 */
	public static void saveAttachment(ResourceRecord resource) {
		SQLiteStatement statement = null;
		try {
			statement = getCommonDbHelper().getWritableDatabase().compileStatement(AttachmentTable.REPLACE_SQL);
			resource.bindValues(statement);
			statement.execute();
		} catch (SQLiteConstraintException e) {
			log.info(resource.toString());
			log.errorWithCause(e.getMessage(), e);
		} finally {
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * Deletes the file_uploads row whose id equals the record's key, in the current homebase's
	 * database.
	 */
	public static void deleteFileUpload(LocalFileResource p_inFileUp) {
		String query = " WHERE id = '" + p_inFileUp.getKey() + "'";

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		db.execSQL(fileUploadsDeleteQuery + query);
	}

	/**
	 * Shared-table counterpart of saveResourceWithData, writing data rows to shared_resources_data
	 * and notifying "shared_resources" listeners for the parent and for -1.
	 */
	public static void saveSharedResourceWithData(MediaFile file) {
		SQLiteStatement statement = null;
		try {
			SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
			statement = db.compileStatement(SharedResourceTables.REPLACE_SQL);
			file.bindValues(statement);
			statement.execute();

			if (file.isFolder()) {
				for (ContentValues data : (List<ContentValues>) file.getChildren())
					new SqlInserter(db).insert("shared_resources_data", "",
							data, 5);
			}
			notifyListeners("shared_resources", Long.valueOf(file.getParentId()), file);
			notifyListeners("shared_resources", Integer.valueOf(-1), file);
		} catch (SQLiteConstraintException e) {
			log.warnWithError(file.toString() + "\n", e);
		} finally {
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * Shared-table counterpart of saveResources: same per-item order, a single transaction and
	 * rollback of the whole batch on error.
	 */
	public static void saveSharedResources(List list) {
		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
		try {
			db.beginTransaction();
			for (MediaFile item : (List<MediaFile>) list) {
				ContentValues values = item.toContentValues();
				values.remove("transfer_state");
				db.execSQL(SharedResourceTables.MARK_DIRTY_SQL, new Object[] { Long
						.valueOf(item.getKey()), Long.valueOf(item.getLength()) });
				int affected = db.update("shared_resources", values,
						" resource_id = ? AND parentId = ?",
						new String[] { String.valueOf(item.getKey()), String.valueOf(item.getParentId()) });
				if (affected == 0) {
					db.insert("shared_resources", null, values);
				}
				if (item.isFolder()) {
					for (ContentValues data : (List<ContentValues>) item.getChildren()) {
						new SqlInserter(db).insert("shared_resources_data",
								"", data, 5);
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (SQLiteConstraintException e) {
			log.errorWithCause("Error while updating resource.", e);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the row only when the id matches and it is both selected and owned. saveHomebase
	 * uses it to decide whether the db version changed.
	 */
	private static HomeBaseServer getSelectedOwnedHomebase(String homebaseID) {
		HomeBaseServer homebase = null;

		String query = homebasesSelectQuery + " WHERE id = ? AND selected = ? AND owned = ?";
		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

		Cursor cursor = db
				.rawQuery(query, new String[] { homebaseID, Boolean.TRUE.toString(), Boolean.TRUE.toString
						() });
		try {
			if (cursor.moveToFirst()) {
				homebase = HomeBaseServer.fromCursor(cursor);
			}

			return homebase;
		} finally {
			cursor.deactivate();
			cursor.close();
		}
	}

	/**
	 * Looks the parent up by the item's parentId. A top-level item with parentId 0 gets null
	 * unless a row with resource_id 0 exists.
	 */
	public static LibraryItem getParent(TransferItem item) {
		LibraryItem parent = null;
		String sql = ResourceTables.SELECT_SQL + " WHERE resource_id = ?";
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(item.getParentId()) });
		try {
			if (cursor.moveToFirst()) {
				parent = LibraryItem.fromCursor(cursor);
			}
			return parent;
		} finally {
			cursor.deactivate();
			cursor.close();
		}
	}

	/**
	 * For ("t", {"a", "b"}) this builds "UPDATE t SET a = ?, b = ?" with no WHERE clause;
	 * updateHomebase appends one.
	 */
	private static String buildUpdateQuery(String tableName, String[] colList) {
		StringBuffer buf = new StringBuffer();
		buf.append("UPDATE ");
		buf.append(tableName);
		buf.append(" SET ");
		for (int i = 0; i < colList.length; ++i) {
			buf.append(colList[i]);
			buf.append(" = ?");
			if (i != colList.length - 1) {
				buf.append(", ");
			}
		}
		return buf.toString();
	}

	public static List getRecentFiles(int limit) {
		List list = new ArrayList();

		String query;
		// With the filter preference on, files with libtype 0 are left out. limit is bound as a
		// string, which SQLite converts to a number, and a negative value there means no limit.
		if (AppPreferences.isFilterRecentResources()) {
			query = ResourceTables.SELECT_SQL + " WHERE type = 'f' AND libtype != 0 ORDER BY last_access" +
					" DESC, name LIMIT ?";
		} else {
			query = ResourceTables.SELECT_SQL + " WHERE type = 'f' ORDER BY last_access DESC, name LIMIT" +
					" ?";
		}

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		Cursor cursor = db
				.rawQuery(query, new String[] { String.valueOf(limit) });
		try {
			while (cursor.moveToNext()) {
				LibraryItem item = LibraryItem.fromCursor(cursor);
				list.add(item);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		return list;
	}

	/**
	 * Lists transferred files largest first; size+1 forces a numeric sort of size. Leaving
	 * favorites out appends an AND, which requires SELECT_TRANSFERRED_SQL to end inside a WHERE
	 * clause.
	 */
	public static List getFilesBySize(boolean includeFavorites) {
		List list = new ArrayList();
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		StringBuilder query = new StringBuilder();
		if (includeFavorites) {
			query.append(ResourceTables.SELECT_TRANSFERRED_SQL);
		} else {
			query.append(ResourceTables.SELECT_TRANSFERRED_SQL)
					.append(" AND isFavorite != '")
					.append(Boolean.TRUE.toString())
					.append("'");
		}
		query.append(" ORDER BY size+1 desc");
		Cursor cursor = db.rawQuery(query.toString(), null);
		try {
			while (cursor.moveToNext()) {
				LibraryItem item = LibraryItem.fromCursor(cursor);
				list.add(item);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}
		return list;
	}

	/**
	 * Deletes all attachments of one message. Constraint errors are logged and not rethrown.
	 */
	public static void deleteAttachmentsByMessage(long messageId) {
		try {
			SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

			StringBuffer query = new StringBuffer();
			query.append("DELETE FROM attachments")
					.append(" WHERE ")
					.append("message_id= ").append(String.valueOf(messageId));
			db.execSQL(query.toString());
		} catch (SQLiteConstraintException e) {
			log.info("Exception while deleting resources : " + e);
		}
	}

	/**
	 * Synchronized on the class, like getCurrentDbHelper. A homebase that is not both selected and
	 * owned leaves the current id unchanged. Otherwise the next getCurrentDbHelper call sees the
	 * changed id and reopens the matching database.
	 */
	private static synchronized void setCurrentHomebase(HomeBaseServer homebase) {
		boolean isOwnedHomeBase = (homebase.isSelected()) && (homebase.isOwned());
		if (isOwnedHomeBase)
			currentHomebaseId = homebase.getUuid();
	}

	public static void updateMessage(ShareNotification message) {
		SQLiteStatement statement = null;
		try {
			// Matches on id and on the escaped sender email, so a message with the same id but a
			// different sender is not updated. Exceptions propagate, and then no listeners are
			// notified.
			String query = MessageTables.UPDATE_SQL + " WHERE id = " + message.getMessageId() +
					" AND sender_email = " + DatabaseUtils.sqlEscapeString(String.valueOf(message.getSenderEmail()));
			statement = getCommonDbHelper().getWritableDatabase().compileStatement(query);
			message.bindStatement(statement);
			statement.execute();
			statement.close();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
		notifyListeners("messages", message.getMessageId(), message);
	}

	/**
	 * Deletes the row by key, then tells listeners of the parent folder and those registered on -1
	 * ("resources-1"), plus each type's catch-all listeners.
	 */
	public static void deleteResource(LibraryItem item) {
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		String query = " WHERE resource_id = '" + item.getKey() + "'";
		db.execSQL("DELETE FROM resources" + query);
		notifyListeners("resources", Long.valueOf(item.getParentId()), item);
		notifyListeners("resources", Integer.valueOf(-1), item);
	}

	/**
	 * Inserts each item and its folder data rows in one transaction. Plain insert does not update
	 * existing rows, so rows that conflict with existing ones are not updated. Any exception is
	 * printed and the whole batch is rolled back.
	 */
	public static void insertResources(List list) {
		SQLiteDatabase db = null;
		log.info("Saving resource items : " + list.size());
		try {
			db = getCurrentDbHelper().getWritableDatabase();
			db.beginTransaction();
			for (LibraryItem res : (List<LibraryItem>) list) {
				db.insert("resources", "", res.toContentValues());
				if (res.isFolder()) {
					for (ContentValues data : (List<ContentValues>) res.getChildren()) {
						new SqlInserter(db).insert("resource_data",
								"", data, 5);
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns true when at least one message has the FolderShare type value.
	 */
	public static boolean hasFolderShareMessages() {
		int count = 0;

		StringBuilder query = new StringBuilder("SELECT COUNT(*) FROM messages");
		query.append(" WHERE type").append(" == ").append(ShareType.FolderShare.getValue());

		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query.toString(), null);
		try {
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns folders with any root flag bit set. Child counts use 64, so they ignore libraries
	 * and include directories.
	 */
	public static List getRootFolders() {
		List list = new ArrayList();
		List folderIds = new ArrayList();

		String query = ResourceTables.SELECT_SQL + " WHERE (root_folder_flag > 0 )"
				+
				" ORDER BY last_access DESC, name asc";
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				LibraryItem item = LibraryItem.fromCursor(cursor);
				list.add(item);
				folderIds.add(Long.valueOf(item.getKey()));
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		if (folderIds.size() > 0)
			countChildrenByParent(folderIds, 64L, true);
		return list;
	}

	public static List getFoldersWithFlag(long flag) {
		List list = new ArrayList();
		List folderIds = new ArrayList();

		// Bitmask test on the flag. With flag 2, a folder whose root_folder_flag is 6 matches (6 &
		// 2 = 2), while one with 5 does not.
		String query = ResourceTables.SELECT_SQL + " WHERE (root_folder_flag & " + flag + " = " +
				flag + ") ORDER BY last_access DESC, name asc";

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query.toString(), null);
		try {
			while (cursor.moveToNext()) {
				LibraryItem folderRecord = LibraryItem.fromCursor(cursor);
				list.add(folderRecord);
				folderIds.add(Long.valueOf(folderRecord.getKey()));
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		if (folderIds.size() > 0)
			countChildrenByParent(folderIds, 64L, true);
		return list;
	}

	private static synchronized void resetHomebase(HomeBaseServer homebase) {
		// The id is set first, so the getCurrentDbHelper call below switches to this homebase's
		// database (closing any other), and that database is the one closed and deleted. The
		// second call returns the same helper, because its name now matches the id.
		currentHomebaseId = homebase.getUuid();
		log.info("Removing data : " + homebase.getUuid());

		getCurrentDbHelper().close();
		getCurrentDbHelper().deleteDatabase();
		// Clearing the helper makes the next getCurrentDbHelper build a new one for the current
		// id.
		dbHelper = null;
		ThumbnailCache.getInstance().clearForHomebase(homebase);
		ImageCache.getInstance().clearAll();
	}

	/**
	 * Deletes the message row by id and notifies listeners for "messages" plus that id; attachment
	 * rows are not touched here.
	 */
	public static void deleteMessage(ShareNotification message) {
		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
		String query = " WHERE id = '" + message.getMessageId() + "'";
		db.execSQL("DELETE FROM messages" + query);
		notifyListeners("messages", message.getMessageId(), message);
	}

	/**
	 * Shared-table counterpart of insertResources, writing into the common database.
	 */
	public static void insertSharedResources(List list) {
		SQLiteDatabase db = null;
		log.info("Saving resource items : " + list.size());
		try {
			db = getCommonDbHelper().getWritableDatabase();
			db.beginTransaction();
			for (MediaFile res : (List<MediaFile>) list) {
				db.insert("shared_resources", "", res.toContentValues());
				if (res.isFolder()) {
					for (ContentValues data : (List<ContentValues>) res.getChildren()) {
						new SqlInserter(db).insert("shared_resources_data",
								"", data, 5);
					}
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	public static List getPendingTransferResources() {
		List list;
		// Returns resources whose transfer_state differs from TransferState.None's string. The
		// upserts above leave that column untouched, so the state survives later saves.
		String query = ResourceTables.SELECT_SQL + " WHERE transfer_state != ?";

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query,
				new String[] { TransferState.None.toString() });
		list = new ArrayList();
		try {
			while (cursor.moveToNext()) {
				LibraryItem item = LibraryItem.fromCursor(cursor);
				log.info("Found resource with id " + cursor.getLong(0) + " : " + item);
				list.add(item);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		return list;
	}

	/**
	 * Two steps: the library roots (type 'l' at parentId 0) matching lib_id give their positions,
	 * and those positions are used as lib_id masks to find the root directories. The child counts
	 * come from countChildrenByLib.
	 */
	public static List getResourcesForLibTree(long lib_id) {
		List resources = getLibRoots(lib_id);
		List positionIds = new ArrayList();
		for (TransferItem item : (List<TransferItem>) resources) {
			positionIds.add(Long.valueOf(item.getPosition()));
		}

		return getRootDirectoriesForLibs(lib_id, positionIds);
	}

	private static void handleDbVersionChanged(HomeBaseServer hbsFromServer) {
		log.debug("Handling db version changed. Removing all data related to this HB : " +
				hbsFromServer.getName());
		// After the database is deleted, listeners on "resources-1" and the resources catch-all
		// listeners receive a null item.
		resetHomebase(hbsFromServer);
		notifyListeners("resources", Integer.valueOf(-1), null);
	}

	/**
	 * Consumes the list: items are removed from the front while the clause is built, so the
	 * caller's list is empty afterwards. Keys 4 and 9 give "resource_id IN ('4','9')". A null or
	 * empty list does nothing, and no listeners are notified.
	 */
	public static void deleteResources(List list) {
		try {
			if (list != null && !list.isEmpty()) {
				log.info("Deleting resource items : " + list.size());
				SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();
				StringBuffer query = new StringBuffer();
				query.append("DELETE FROM resources WHERE resource_id IN (");
				while (!list.isEmpty()) {
					LibraryItem item = (LibraryItem) list.remove(0);
					query.append("'" + item.getKey() + "'");
					if (!list.isEmpty()) {
						query.append(",");
					} else {
						query.append(")");
					}
				}
				db.execSQL(query.toString());
			}
		} catch (SQLiteConstraintException e) {
			log.info("Exception while saving resources : " + e);
		}
	}

	/**
	 * Returns the first row with this resource_id, or null.
	 */
	public static LibraryItem getResourceById(long resourceId) {
		LibraryItem item = null;

		String query = ResourceTables.SELECT_SQL + " WHERE resource_id = ?";

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(resourceId)
				});
		try {
			if (cursor.moveToFirst()) {
				item = LibraryItem.fromCursor(cursor);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}
		return item;
	}

	/**
	 * Reads every row of file_uploads in the current homebase's database through the select built
	 * from LocalFileResource.columnNames.
	 */
	public static List getFileUploads() {
		String query = fileUploadsSelectQuery;
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		Cursor cursor = db.rawQuery(query, null);
		List list = new ArrayList();
		try {
			while (cursor.moveToNext()) {
				LocalFileResource record = LocalFileResource.fromCursor(cursor);
				list.add(record);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}
		return list;
	}

	/**
	 * Consumes the list in the same way as deleteResources, but deletes from shared_resources in
	 * the common database.
	 */
	public static void deleteSharedResources(List list) {
		try {
			if (list != null && !list.isEmpty()) {
				log.info("Deleting resource items : " + list.size());
				SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
				StringBuffer query = new StringBuffer();
				query.append("DELETE FROM shared_resources")
						.append(" WHERE resource_id")
						.append(" IN (");
				while (!list.isEmpty()) {
					MediaFile item = (MediaFile) list.remove(0);
					query.append("'" + item.getKey() + "'");
					if (!list.isEmpty()) {
						query.append(",");
					} else {
						query.append(")");
					}
				}
				db.execSQL(query.toString());
			}
		} catch (SQLiteConstraintException e) {
			log.info("Exception while saving resources : " + e);
		}
	}

	/**
	 * Returns the first shared resource with this id, or null.
	 */
	public static MediaFile getSharedResourceById(long resourceId) {
		MediaFile item = null;

		String query = SharedResourceTables.SELECT_SQL + " WHERE resource_id = ?";

		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(resourceId)
				});
		try {
			if (cursor.moveToFirst()) {
				item = MediaFile.fromCursor(cursor);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}
		return item;
	}

	/**
	 * Deletes each owned homebase's resource database, then the common database, and clears both
	 * helpers. currentHomebaseId is left as the last reset homebase's id, so the next
	 * getCurrentDbHelper builds a helper for that id.
	 */
	public static synchronized void resetAllHomebases() {
		List<HomeBaseServer> homebases = getOwnedHomebases();
		for (HomeBaseServer homeBaseDB : homebases) {
			resetHomebase(homeBaseDB);
		}
		resetDatabases();
	}

	public static void deleteOwnedHomebasesExcept(List list) {
		try {
			// A list of ids "a" and "b" gives " WHERE owned = 'true' AND id NOT IN (?,?)" with
			// args ["a", "b"]. A null or empty list deletes every owned homebase. Any exception is
			// logged and not rethrown.
			String except = "";
			List<Object> args = new ArrayList<Object>();
			if ((list != null) && (!list.isEmpty())) {
				StringBuilder placeholders = new StringBuilder();
				for (Object id : list) {
					if (placeholders.length() > 0) {
						placeholders.append(",");
					}
					placeholders.append("?");
					args.add(String.valueOf(id));
				}
				except = "(" + placeholders + ")";
				except = " WHERE owned = '" + Boolean.TRUE.toString() + "' AND id NOT IN " + except;
			} else {
				except = " WHERE owned = '" + Boolean.TRUE.toString() + "'";
			}

			getCommonDbHelper().getWritableDatabase().execSQL(homebasesDeleteQuery + except, args.toArray());
			// Only catch-all homebase listeners are notified, with a null item, since the deleted
			// ids are not collected.
			notifyListeners("homebases", "Listen_ALL", null);
		} catch (Exception e) {
			Log.e("Acme DB Manager", e.getMessage(), e);
		}
	}

	/**
	 * Loads the message and then its attachments through a second query while the message cursor
	 * is still open. The result is null when no row has the id.
	 */
	public static ShareNotification getMessageById(long id) {
		ShareNotification message = null;

		String query = MessageTables.SELECT_SQL + " WHERE id = ?";

		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id) });
		try {
			if (cursor.moveToFirst()) {
				message = ShareNotification.fromCursor(cursor);
				message.setAttachments(getAttachmentsForMessage(message));
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}
		return message;
	}

	/**
	 * For [1, 4] this yields "(( lib_id & 1 = 1) OR ( lib_id & 4 = 4))". An empty list yields
	 * "()", which is why getRootDirectoriesForLibs checks for an empty list first, and each
	 * element must be a Long for the cast.
	 */
	private static String buildLibIdFilter(List libIds) {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		int i = 0;
		for (Iterator iterator = libIds.iterator(); iterator.hasNext();) {
			Long lib_id = (Long) iterator.next();

			i++;

			sb.append("( lib_id & ").append(lib_id).append(" = ").append(lib_id).append(")");

			if (i < libIds.size()) {
				sb.append(" OR ");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns resources whose isFavorite column holds the text "true".
	 */
	public static List getFavoriteResources() {
		List list = new ArrayList();

		String query = ResourceTables.SELECT_SQL + " WHERE isFavorite = ?";
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		Cursor cursor = db
				.rawQuery(query,
						new String[] { Boolean.TRUE.toString() });
		try {
			while (cursor.moveToNext()) {
				LibraryItem item = LibraryItem.fromCursor(cursor);
				list.add(item);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		return list;
	}

	/**
	 * Returns the value of the first resource_data row with the Path data type for this resource,
	 * or null when there is none.
	 */
	public static String getResourcePath(long resourceId) {
		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		Cursor cursor = db
				.rawQuery(
						"SELECT value FROM resource_data WHERE resource_id = ? AND data_type = ?",
						new String[] { String.valueOf(resourceId), String.valueOf(InfoType.Path
								.getCode()) });
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			cursor.deactivate();
			cursor.close();
		}
	}

	/**
	 * Returns every homebase stored with owned equal to "true".
	 */
	public static List getOwnedHomebases() {
		String query = homebasesSelectQuery + " WHERE owned = ?";
		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

		Cursor cursor = db
				.rawQuery(query,
						new String[] { Boolean.TRUE.toString() });
		List list;
		list = new ArrayList();
		try {
			while (cursor.moveToNext()) {
				HomeBaseServer homebase = HomeBaseServer.fromCursor(cursor);
				list.add(homebase);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		return list;
	}

	/**
	 * Always queries the database; the cached selected homebase is refreshed but not read.
	 */
	public static HomeBaseServer getCurrentHomebase() {
		return getSelectedHomebase(false);
	}

	/**
	 * Library roots are type 'l' at parentId 0 whose libtype includes every bit of lib_id.
	 */
	private static List getLibRoots(long lib_id) {
		String query = ResourceTables.SELECT_SQL + " WHERE type = 'l' and parentId = 0 AND libtype" + " & " + lib_id + " = " + lib_id;

		List list = new ArrayList();

		SQLiteDatabase db = getCurrentDbHelper().getWritableDatabase();

		Cursor cursor = db.rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				LibraryItem item = LibraryItem.fromCursor(cursor);
				list.add(item);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}
		return list;
	}

	public static void clearHomebaseState() {
		// Requires a selected owned homebase, since the result is used without a null check. It
		// saves the homebase with no connection type, then deletes its resource database.
		HomeBaseServer hbs = getSelectedHomebase(false);
		hbs.setConnType(ConnectionType.None);
		saveHomebase(hbs);
		handleDbVersionChanged(hbs);
	}

	public static void clearResourcesCache() {
		resourcesCache.clear();
	}

	/**
	 * Returns column 0 of the first row of the shared TOTAL_SIZE_SQL, or -1 when there is no row.
	 */
	public static long getLatestSharedResourceId() {
		long itemId = -1L;

		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();

		Cursor cursor = db
				.rawQuery(SharedResourceTables.TOTAL_SIZE_SQL,
						null);
		try {
			if (cursor.moveToNext()) {
				itemId = cursor.getLong(0);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}

		return itemId;
	}

	public static List getSharedResourcesBySize() {
		List list = new ArrayList();

		// Lists transferred shared resources largest first; size+1 forces a numeric sort.
		String query = SharedResourceTables.SELECT_TRANSFERRED_SQL + " ORDER BY size+1" +
				" desc";
		SQLiteDatabase db = getCommonDbHelper().getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		try {
			while (cursor.moveToNext()) {
				MediaFile item = MediaFile.fromCursor(cursor);
				list.add(item);
			}
		} finally {
			cursor.deactivate();
			cursor.close();
		}
		return list;
	}

	/**
	 * Created lazily and synchronized, so concurrent first calls share one helper. The helper is
	 * recreated after resetDatabases sets it to null.
	 */
	private static synchronized SharedDatabaseHelper getCommonDbHelper() {
		if (commonDbHelper == null) {
			log.info("Creating SQLite Database Helper");
			commonDbHelper = new SharedDatabaseHelper(GalririxApplication.getInstance().getBaseContext(),
					"galririx_common",
					null,
					11);
		}

		return commonDbHelper;
	}

	// One database per homebase; reopened when the selected homebase changes
	private static synchronized ResourceDatabaseHelper getCurrentDbHelper() {
		// When no id is known, it is taken from the selected owned homebase. If none is selected,
		// the id stays null and the existing helper is returned unchanged, which is null if no
		// database was ever opened.
		if (currentHomebaseId == null) {
			HomeBaseServer hbs = getSelectedHomebase(false);
			if (hbs != null) {
				currentHomebaseId = hbs.getUuid();
			}
		}
		// A switch is detected by name. With currentDbName "galririx_abc" and the id changed to
		// "xyz", endsWith fails, the old helper is closed and "galririx_xyz" is opened.
		if (currentHomebaseId != null &&
				((dbHelper == null) || (!(currentDbName.endsWith(currentHomebaseId))))) {
			currentDbName = String.format(dbNameTemplate, currentHomebaseId);

			if (dbHelper != null) {
				dbHelper.close();
			}
			if (currentHomebaseId == null) {
				Thread.dumpStack();
			}
			log.info("Creating SQLite Database Helper : " + currentDbName);
			dbHelper = new ResourceDatabaseHelper(GalririxApplication.getInstance().getBaseContext(),
					currentDbName, null,
					13);
		}

		return dbHelper;
	}

	/**
	 * Only the common database is closed and deleted here. dbHelper is just cleared;
	 * resetAllHomebases closes each per-homebase helper through resetHomebase before calling this.
	 */
	private static synchronized void resetDatabases() {
		getCommonDbHelper().close();
		getCommonDbHelper().deleteDatabase();
		commonDbHelper = null;
		dbHelper = null;
	}

	static {
		buildUpdateQuery("file_uploads", LocalFileResource.columnNames);
		// The final homebase and file-upload statements and the listeners map are all created
		// here, during class initialization, so they exist before any static method can run.
		fileUploadsDeleteQuery = buildDeleteQuery("file_uploads");
		homebasesSelectQuery = buildSelectQuery("homebases", HomeBaseServer.COLUMNS);
		homebasesInsertQuery = buildReplaceQuery("homebases", HomeBaseServer.COLUMNS);
		homebasesUpdateQuery = buildUpdateQuery("homebases", HomeBaseServer.COLUMNS);
		homebasesDeleteQuery = buildDeleteQuery("homebases");
		listeners = new HashMap();
	}
}
