/*
 * Grouping modes; the folder adapter loads items only for Albums, Folders and Timeline.
 */
package unnamed;

public enum GroupMode {
	Albums, Folders, Timeline, Artists, Songs, Playlist;
}
