/*
 * Photo metadata made of a capture time and coordinates, read from the "taken", "lat" and "lon"
 * keys of "mediaInfo" or applied one tagged value at a time, and emitted as tagged values by
 * getChildren. isFolder uses the same conditions as getChildren, so it is true exactly when at
 * least one entry would be emitted.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo metadata. dateTaken is also what setDateTaken stores and what getBaseSize reports.
 */
public class PhotoItem extends LibraryItem {
    private long dateTaken;
    private double latitude;
    private double longitude;

    @Override
    protected final void setDataValue(InfoType infoType, String value) {
        switch (infoType) {
            case DateTaken:
                // Long.valueOf here and Double.valueOf below throw NumberFormatException on text
                // that does not parse.
                this.dateTaken = Long.valueOf(value).longValue();
                return;
            case Latitude:
                this.latitude = Double.valueOf(value).doubleValue();
                return;
            case Longitude:
                this.longitude = Double.valueOf(value).doubleValue();
                return;
            default:
                return;
        }
    }

    @Override
    public final void parseJson(JSONObject json) throws JSONException {
        super.parseJson(json);
        json.optString("title", null);
        json.optString("description", null);
        JSONObject mediaInfo = json.optJSONObject("mediaInfo");
        // Without "mediaInfo" the earlier values stay; with it, any missing key resets its field
        // to 0.
        if (mediaInfo != null) {
            this.dateTaken = mediaInfo.optLong("taken", 0);
            this.latitude = mediaInfo.optDouble("lat", 0.0d);
            this.longitude = mediaInfo.optDouble("lon", 0.0d);
        }
    }

    @Override
    public final List getChildren() {
        // The date is emitted only when above zero; latitude and longitude are emitted when not
        // zero.
        List list = new ArrayList();
        if (this.dateTaken > 0) {
            // Written as decimal text, so setDataValue's Long.valueOf reads the same value back.
            list.add(toDataValues(InfoType.DateTaken, String.valueOf(this.dateTaken)));
        }
        if (this.latitude != 0.0d) {
            // String.valueOf gives text that Double.valueOf parses back to the same double.
            list.add(toDataValues(InfoType.Latitude, String.valueOf(this.latitude)));
        }
        if (this.longitude != 0.0d) {
            list.add(toDataValues(InfoType.Longitude, String.valueOf(this.longitude)));
        }
        return list;
    }

    @Override
    public final void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    @Override
    public final boolean isFolder() {
        return this.dateTaken > 0 || this.latitude != 0.0d || this.longitude != 0.0d;
    }

    @Override
    public final long getBaseSize() {
        return this.dateTaken;
    }
}
