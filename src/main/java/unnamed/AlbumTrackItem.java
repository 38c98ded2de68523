/*
 * Extends media metadata with an album name and a track number. The parent's JSON parsing calls
 * parseExtra with the "mediaInfo" object, getChildren appends Album and TrackNumber entries after
 * the inherited ones, and setDataValue reads those entries back.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class AlbumTrackItem extends MediaItem {
    private String album;
    private int trackNumber;

    public static Comparator albumTrackComparator() {
        return new AlbumTrackComparator((byte) 0);
    }

    @Override
    protected final void setDataValue(InfoType infoType, String value) {
        // The parent handles the shared fields first, so every tag type still reaches MediaItem
        // before the album-specific cases run.
        super.setDataValue(infoType, value);
        switch (infoType) {
            case Album:
                this.album = value;
                return;
            case TrackNumber:
                // parseInt throws NumberFormatException on non-numeric text.
                this.trackNumber = Integer.parseInt(value);
                return;
            default:
                return;
        }
    }

    @Override
    public final List getChildren() {
        List list = super.getChildren();
        String albumText = getAlbumOrDefault();
        // Because the getter falls back to a placeholder, this check only skips an album set to
        // the empty string.
        if (!TextUtils.isEmpty(albumText)) {
            list.add(toDataValues(InfoType.Album, String.valueOf(albumText)));
        }
        int trackNumber2 = this.trackNumber;
        if (trackNumber2 > 0) {
            list.add(toDataValues(InfoType.TrackNumber, String.valueOf(trackNumber2)));
        }
        return list;
    }

    public final String getAlbumOrDefault() {
        return this.album != null ? this.album : "Unknown Artist";
    }

    public final int getTrackNumber() {
        return this.trackNumber;
    }

    @Override
    public final void parseExtra(JSONObject mediaInfo) {
        // With the null default, an absent "album" key leaves the field null, so getAlbumOrDefault
        // returns its placeholder.
        this.album = mediaInfo.optString("album", null);
        this.trackNumber = mediaInfo.optInt("track", 0);
    }

    @Override
    public final boolean isFolder() {
        return super.isFolder() || this.album != null || this.trackNumber > 0;
    }
}
