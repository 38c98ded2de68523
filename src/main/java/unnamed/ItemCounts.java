/*
 * Read-only access to three item counts: local, remote and pending.
 */
package unnamed;

public interface ItemCounts {
	public int getLocalCount();
	public int getRemoteCount();
	public int getPendingCount();
}
