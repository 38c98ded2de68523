/*
 * Kinds of item info, each carrying a short text form returned by toString and a numeric code from
 * 0 to 14; fromCode turns a code back into its constant.
 */
package unnamed;

public enum InfoType {
    Title("title", 0),
    Year("year", 1),
    Duration("duration", 2),
    Genre("genre", 3),
    Artist("artist", 4),
    Description("description", 5),
    DateTaken("taken", 6),
    Latitude("lat", 7),
    Longitude("lon", 8),
    Album("album", 9),
    ParentalRating("rating", 10),
    TrackNumber("track", 11),
    DrmInfo("drm", 12),
    Path("path", 13),
    UnknownInfoType("Unknown", 14);
    private final String s;
    private final int code;

    private InfoType(String s, int code) {
        this.s = s;
        this.code = code;
    }

    public final static InfoType fromCode(int code) {
        // Codes outside 0 to 14 give UnknownInfoType rather than null.
        InfoType result = UnknownInfoType;
        for (InfoType t : InfoType.values()) {
            if (t.code == code) {
                result = t;
                break;
            }
        }
        return result;
    }

    public final int getCode() {
        return code;
    }

    @Override
    public final String toString() {
        // Returns the short form, so DateTaken prints as "taken".
        return s;
    }
}
