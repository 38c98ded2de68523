/*
 * Column names and types for the playlists table: three INTEGER NOT NULL columns paired by
 * position.
 */
package unnamed;

public final class PlaylistColumns {
    public static final String[] columnNames = new String[]
            {"id", "playlist_id", "resource_id"};
    public static final String[] columnTypes = new String[]
            {" INTEGER NOT NULL",
                    " INTEGER NOT NULL",
                    " INTEGER NOT NULL"};
}
