/*
 * Base for media metadata: title, duration, genres, artists, description, DRM flag and year.
 * parseJson fills these from the "mediaInfo" object and then calls parseExtra so that subclasses
 * can read their own keys. getChildren turns the non-empty fields into tagged values, and
 * setDataValue applies one tagged value back. Genres and artists are hash sets, so duplicates
 * collapse and their iteration order is unspecified.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaItem extends LibraryItem {
    private String description;
    private boolean drm;
    private int duration;
    private Set genres = new HashSet();
    private Set artists = new HashSet();
    private String title;
    private int year;

    private void addArtistTags(List list) {
        // Goes through getArtists, so an item with no artists emits the placeholder artist.
        for (String artist : (Set<String>) getArtists()) {
            if (!TextUtils.isEmpty(artist)) {
                list.add(toDataValues(InfoType.Artist, artist));
            }
        }
    }

    private void addGenreTags(List list) {
        for (String genre : (Set<String>) this.genres) {
            if (!TextUtils.isEmpty(genre)) {
                list.add(toDataValues(InfoType.Genre, genre));
            }
        }
    }

    private void addGenre(String genre) {
        this.genres.add(genre);
    }

    private void addArtist(String artist) {
        this.artists.add(artist);
    }

    @Override
    protected void setDataValue(InfoType infoType, String value) {
        switch (infoType) {
            case Title:
                this.title = value;
                return;
            case Duration:
                // parseInt throws NumberFormatException for non-numeric text, and so does the Year
                // case.
                this.duration = Integer.parseInt(value);
                return;
            case Genre:
                addGenre(value);
                return;
            case Artist:
                addArtist(value);
                return;
            case Description:
                this.description = value;
                return;
            case DrmInfo:
                // parseBoolean is true only for "true" in any case.
                this.drm = Boolean.parseBoolean(value);
                return;
            case Year:
                this.year = Integer.parseInt(value);
                return;
            default:
                return;
        }
    }

    @Override
    public final void parseJson(JSONObject json) throws JSONException {
        super.parseJson(json);
        // Without a "mediaInfo" object the fields keep their previous values and parseExtra is not
        // called.
        JSONObject mediaInfo = json.optJSONObject("mediaInfo");
        if (mediaInfo != null) {
            this.title = mediaInfo.optString("title", null);
            this.duration = mediaInfo.optInt("duration", 0);
            JSONArray genreArray = mediaInfo.optJSONArray("genre");
            if (genreArray != null) {
                for (int i = 0; i < genreArray.length(); i++) {
                    // The sets are not cleared first, so parsing twice merges the genres and
                    // artists of both objects. Entries that come back as empty text are skipped
                    // later when tags are built.
                    addGenre(genreArray.optString(i));
                }
            }
            JSONArray artistArray = mediaInfo.optJSONArray("artist");
            if (artistArray != null) {
                for (int i = 0; i < artistArray.length(); i++) {
                    addArtist(artistArray.optString(i));
                }
            }
            this.description = mediaInfo.optString("description", null);
            this.drm = mediaInfo.optBoolean("drm", false);
            this.year = mediaInfo.optInt("year", 0);
            // Runs last, so a subclass reads the same object after the shared keys have been read.
            parseExtra(mediaInfo);
        }
    }

    @Override
    public List getChildren() {
        List list = new ArrayList();
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            list.add(toDataValues(InfoType.Title, title));
        }
        int duration = this.duration;
        if (duration > 0) {
            list.add(toDataValues(InfoType.Duration, String.valueOf(duration)));
        }
        addGenreTags(list);
        addArtistTags(list);
        String description = this.description;
        if (!TextUtils.isEmpty(description)) {
            list.add(toDataValues(InfoType.Description, description));
        }
        boolean drm = this.drm;
        if (drm) {
            list.add(toDataValues(InfoType.DrmInfo, String.valueOf(drm)));
        }
        int year = this.year;
        if (year > 0) {
            list.add(toDataValues(InfoType.Year, String.valueOf(year)));
        }
        return list;
    }

    public final String getTitle() {
        return this.title != null ? this.title : getName();
    }

    public final int getDuration() {
        return this.duration;
    }

    public final Set getArtists() {
        // Adds a placeholder when the set is empty, so this getter changes state and the set is
        // never empty afterwards.
        if (this.artists.size() == 0) {
            this.artists.add("Unknown artist");
        }
        return this.artists;
    }

    public final String getArtistsText() {
        if (this.artists.size() == 0) {
            this.artists.add("Unknown artist");
        }
        StringBuilder builder = new StringBuilder();
        for (String artist : (Set<String>) this.artists) {
            builder.append(artist).append(", ");
        }
        String builderText = builder.toString();
        // Cuts the trailing ", ": with artists A and B the builder holds "A, B, ", and removing 2
        // characters gives "A, B". The placeholder guarantees at least one entry, so the cut never
        // goes below zero.
        return builderText.substring(0, builderText.length() - 2);
    }

    protected void parseExtra(JSONObject mediaInfo) {
    }

    @Override
    public boolean isFolder() {
        // getArtists adds the placeholder as a side effect, so calling this can change the artist
        // set.
        return getTitle() != null || getArtists().size() > 0 || this.description != null || this.duration > 0 || this.genres.size() > 0 || !this.drm || this.year > 0;
    }
}
