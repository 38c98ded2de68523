/*
 * Builds the create statement for the playlists table from PlaylistColumns when the class loads,
 * declaring id as the primary key.
 */
package unnamed;

public final class PlaylistTables {
    public static final String createSql = RequestUtil.buildCreateTableWithSuffixAlt(
            "playlists", PlaylistColumns.columnNames, PlaylistColumns.columnTypes, " PRIMARY KEY (id)", "");

    static {
        RequestUtil.buildSelectStatement("playlists", PlaylistColumns.columnNames);
        RequestUtil.buildReplaceStatement("playlists", PlaylistColumns.columnNames);
        RequestUtil.buildUpdateStatement("playlists", PlaylistColumns.columnNames);
    }
}
