package unnamed;

/**
 * ordinal() follows declaration order, so reordering changes any stored ordinals.
 */
public enum DownloadStatus {
	/**
	 *  Not yet downloaded.
	 */
	NOT_DOWNLOADED,

	/**
	 * Downloaded some content but couldn't complete.
	 */
	DOWNLOADED_INCOMPLETE,

	/**
	 * Downloaded completely.
	 */
	DOWNLOADED
}
