package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An access-ordered cache that drops its least recently used entry once it
 * holds more than the maximum number of entries.
 */
final class LruCache extends LinkedHashMap {

	private final int maxEntries;

    public LruCache(int maxEntries) {
        // accessOrder true makes reads move entries to the end. The capacity of maxEntries+1 with
        // load 1.1 avoids rehashing before eviction.
        super(maxEntries + 1, 1.1f, true);
        this.maxEntries = maxEntries;
    }

    /* (non-Javadoc)
     * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
     */
    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        // Checked after each insert. At most one entry is dropped, so size never exceeds
        // maxEntries.
        return size()>maxEntries;
    }
}
