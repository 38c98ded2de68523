/*
 * Collects the tracks of one album, kept sorted by the album-track comparator, along with the set
 * of artists those tracks report. Artist creates one Album per distinct album name and passes
 * tracks to it through addTrack. The count, duration-sum and last-track queries then read the
 * sorted list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Album
    extends TransferItem
{
    private final Comparator trackComparator = AlbumTrackItem.albumTrackComparator();

    private String albumName;

    /**
     * Package-visible so Artist.getAllTracks can read it directly; addTrack is what keeps it
     * sorted.
     */
    List tracks;
    private Set sources;

    public Album(String albumName)
    {
        this.albumName = albumName;
        this.tracks = new ArrayList();
        this.sources = new HashSet();
    }

    public static Comparator albumComparator()
    {
        return new AlbumComparator((byte) 0);
    }

    public final ItemType getResourceType()
    {
        return ItemType.Directory;
    }

    public final String getPathFor(TransferItem transferItem)
    {
        return null;
    }

    /**
     * Matches another album's raw name against this raw name. Artist.addTrack relies on this
     * through indexOf to find an existing album.
     */
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof Album))
        {
            return false;
        }
        final String otherName = ((Album) obj).albumName;
        return albumName == null ? otherName == null : albumName.equals(otherName);
    }

    public final void addTrack(AlbumTrackItem track)
    {
        // binarySearch returns the match index, or -(insertion point) - 1 when the track is
        // absent. For example, -3 means insert at index 2, which keeps the list sorted. A track
        // that compares equal to an existing one goes in at the found index, ahead of it.
        final int addIndex = Collections.binarySearch(tracks, track, trackComparator);
        if (addIndex < 0)
        {
            tracks.add(-addIndex - 1, track);
        }
        else
        {
            tracks.add(addIndex, track);
        }
        // The set drops artists it already holds, so an artist who appears on many tracks is
        // recorded once.
        sources.addAll(track.getArtists());
    }

    public final Set getSources()
    {
        return sources;
    }

    public final int getTrackCount()
    {
        return tracks.size();
    }

    /**
     * Adds up each track's getDuration value; an album with no tracks gives 0.
     */
    public final int getTrackSizeSum() {

        int sum = 0;
        List<AlbumTrackItem> files = tracks;
        for (AlbumTrackItem track : files)
        {
            sum += track.getDuration();
        }
        return sum;
    }

    public final List getTracks()
    {
        return tracks;
    }

    public final AlbumTrackItem getLastTrack()
    {
        // Returns the last track in sorted order, not the most recently added one; null when the
        // album has no tracks.
        return tracks.size() > 0 ? (AlbumTrackItem) tracks.get(tracks.size() - 1) : null;
    }

    public final void onFinished()
    {
    }

    public final String getName()
    {
        // A null name shows as this label, and AlbumComparator also sorts the album under it.
        return albumName != null ? albumName : "Unknown album";
    }
}
