/*
 * Sorts a file path into one of five media categories and returns it in a single-entry map under a
 * key the caller chooses; toString gives each category's label.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

// //////////////////////////////////////////////////////////////////////////////////////////
// ////////////////////////////Non-UI Section (Members)////////////////////////////
// //////////////////////////////////////////////////////////////////////////////////////////
/**
 * MediaSwitch library categorization.
 */
public enum MediaCategory {
    /** The Constant Picture. */
    Picture,

    /** The Document. */
    Document,

    /** The Video. */
    Video,

    /** The Music. */
    Music,

    /** The Files. */
    Files;

    /**
     * Tests run in the order image, document, video, audio, so a path accepted by several takes
     * the first match and a path accepted by none becomes Files; for example a path the image test
     * accepts yields a map of key to "Picture".
     */
    public static Map toCategoryMap(String key, String path) {
        MediaCategory category;
        Map map = new HashMap();
        if (ByteFormatter.isImageFile(path))
            category = Picture;
        else if (ByteFormatter.isDocument(path)) {
            category = Document;
        } else if (ByteFormatter.isVideoFile(path))
            category = Video;
        else if (ByteFormatter.isAudioFile(path))
            category = Music;
        else {
            category = Files;
        }
        map.put(key, category.toString());
        return map;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Enum#toString()
     */
    @Override
    public final String toString() {
        // Each constant has a case giving its own name as label, so "Other" is returned only for a
        // constant absent from the switch.
        String cat = "Other";
        switch (this) {
        case Picture:
            cat = "Picture";
            break;
        case Document:
            cat = "Document";
            break;
        case Video:
            cat = "Video";
            break;
        case Music:
            cat = "Music";
            break;
        case Files:
            cat = "Files";
        }
        return cat;
    }

}
