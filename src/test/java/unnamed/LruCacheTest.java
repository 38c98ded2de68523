/*
 * Fills an LruCache of size 2 with keys 1 and 2, then reads key 1 so that key 2 becomes the least
 * recently used. After key 3 is added, the test expects two entries, with key 1 kept and key 2
 * dropped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galririx.GalririxTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The thumbnail memory cache keeps the most recently used bitmaps and drops the eldest past its size. */
@RunWith(GalririxTestRunner.class)
public class LruCacheTest {

    @Test
    public void dropsLeastRecentlyUsedEntryPastItsSize() {
        LruCache cache = new LruCache(2);
        cache.put(1L, "a");
        cache.put(2L, "b");
        cache.get(1L);
        cache.put(3L, "c");
        assertEquals(2, cache.size());
        assertTrue(cache.containsKey(1L));
        assertFalse(cache.containsKey(2L));
    }
}
