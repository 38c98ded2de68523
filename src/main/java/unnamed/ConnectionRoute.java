/*
 * Lists the three routes to a home base, each with its own user-facing label; toString picks the
 * label and toMap wraps it under a key the caller chooses, for the UI.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The types of connections.
 */
public enum ConnectionRoute {

    /** local connection. */
    Local,

    /** The Direct. */
    Direct,

    /** The Relayed. */
    Relayed;

    // //////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////UI Section (Miscellaneous)////////////////////////////
    // //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Converts to map.
     *
     * @param key
     *            the key
     * @return the map
     */
    public final Map toMap(String key) {
        // Single-entry map from the given key to the display label, not the constant name.
        Map map = new HashMap();
        // Example: Relayed.toMap("route") gives {route=Relayed connection}.
        map.put(key, toString());
        return map;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public final String toString() {
        // "Unknown" is returned only for a constant no case covers. Any new constant needs its own
        // case.
        String connection = "Unknown";
        // Because toString is overridden, Enum.valueOf still needs the constant name:
        // valueOf("Direct") works, while valueOf("Direct connection") throws
        // IllegalArgumentException.
        switch (this) {
        case Direct:
            connection = "Direct connection";
            break;
        case Relayed:
            connection = "Relayed connection";
            break;
        case Local:
            connection = "Local connection";
        }
        return connection;
    }

}
