/*
 * Device kinds, each with a numeric code and a display label. fromCode turns a stored code back
 * into a constant, and getLabel gives the text to show.
 */
package unnamed;

public enum DeviceType {
    UNKNOWN(0, "Unknown"),
    DESKTOP(1, "Desktop"),
    LAPTOP(2, "Laptop"),
    ZYXEL_NAS_310(3, "Zyxel NAS 310"),
    IMAC(4, "iMAC"),
    MACBOOK(5, "MacBook"),
    SEAGATE_GENERIC(6, "Seagate Generic NAS"),
    ZYXEL_NAS_320(7, "Zyxel NAS 320"),
    ZYXEL_NAS_325(8, "Zyxel NAS 325"),
    ZYXEL_GENERIC(9, "Zyxel Generic NAS"),
    LINUX(10, "Linux Desktop"),
    ANDRODI_HB(11, "Android Homebase");
    private String label;

    /**
     * The label is the one value each constant keeps. Lookups by code go through the switch in
     * fromCode, which needs a new case whenever a constant is added.
     */
    DeviceType(int value, String label) {
        this.label = label;
    }

    public static DeviceType fromCode(int code) {
        DeviceType type;
        // Codes 1 through 11 each select the constant declared with that code. 0, negatives and
        // anything above 11 give UNKNOWN, so fromCode(12) returns UNKNOWN.
        switch (code) {
            case 1:
                type = DESKTOP;
                break;
            case 2:
                type = LAPTOP;
                break;
            case 3:
                type = ZYXEL_NAS_310;
                break;
            case 4:
                type = IMAC;
                break;
            case 5:
                type = MACBOOK;
                break;
            case 6:
                type = SEAGATE_GENERIC;
                break;
            case 7:
                type = ZYXEL_NAS_320;
                break;
            case 8:
                type = ZYXEL_NAS_325;
                break;
            case 9:
                type = ZYXEL_GENERIC;
                break;
            case 10:
                type = LINUX;
                break;
            case 11:
                type = ANDRODI_HB;
                break;
            default:
                type = UNKNOWN;
                break;
        }
        return type;
    }

    public final String getLabel() {
        return this.label;
    }
}
