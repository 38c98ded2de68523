/*
 * Item kinds carrying short codes. toString returns the code, and fromString maps a code back to
 * its kind.
 */
package unnamed;

import java.io.Serializable;

public enum ItemType implements Serializable {

    Library("l"),
    Directory("d"),
    File("f"),
    None(""),
    Separator("s"),
    Timeline("timeline");

    private final String code;

    ItemType(String code) {
        this.code = code;
    }

    /**
     * Matches on the code, not the constant name: "d" gives Directory. Unknown or null input gives
     * None.
     */
    public static ItemType fromString(String value) {
        ItemType ret = None;
        for (ItemType itemType : values()) {
            if (itemType.toString().equals(value)) {
                return itemType;
            }
        }
        return ret;
    }

    @Override
    public final String toString() {
        return code;
    }

}
