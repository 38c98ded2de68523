/*
 * Wraps an insertion-ordered map and guards each access with the instance lock. entries() returns
 * a new list of the current entries in insertion order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

final class SynchronizedCache {

    private LinkedHashMap map = new LinkedHashMap();

    final synchronized Object lookup(Object obj) {
        return map.get(obj);
    }

    final synchronized Collection entries() {
        return new ArrayList(map.entrySet());
    }
}
