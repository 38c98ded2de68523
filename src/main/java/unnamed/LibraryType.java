package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * MediaSwitch library categorization.
 */
public enum LibraryType {

    /** The Pictures. */
    Pictures,

    /** The Documents. */
    Documents,

    /** The Videos. */
    Videos,

    /** The Music. */
    Music,

    /** The Files. */
    Files;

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
        // Single-entry map from the given key to the display label.
        Map map = new HashMap();
        map.put(key, toString());
        return map;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public final String toString() {
        // "Unknown" is returned only for an uncovered constant. Note that Files alone lacks the "
        // Library" suffix.
        String type = "Unknown";
        switch (this) {
        case Pictures:
            type = "Pictures Library";
            break;
        case Documents:
            type = "Documents Library";
            break;
        case Videos:
            type = "Videos Library";
            break;
        case Music:
            type = "Music Library";
            break;
        case Files:
            type = "Files";

        }
        return type;
    }
}
