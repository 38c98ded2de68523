/*
 * Groups one artist's tracks into albums and keeps the album list sorted by AlbumComparator.
 * addTrack finds or creates the album for a track's album name and passes the track on. The count,
 * listing and last-track methods then walk the albums in that sorted order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Artist
    extends TransferItem
{
    private final Comparator albumComparator = Album.albumComparator();

    private String artistName;

    private List albums;

    public Artist(String artistName)
    {
        this.artistName = artistName;
        this.albums = new ArrayList();
    }

    public static Comparator artistComparator()
    {
        return new ArtistComparator((byte) 0);
    }

    public final ItemType getResourceType()
    {
        return ItemType.Directory;
    }

    public final String getPathFor(TransferItem transferItem)
    {
        return null;
    }

    public final boolean equals(Object obj)
    {
        // Matches another Artist by name; a plain String equal to the name also counts as equal.
        return obj instanceof Artist ? ((Artist) obj).artistName.equals(artistName) : obj instanceof String ? obj.equals(artistName) : false;
    }

    public final void addTrack(AlbumTrackItem track)
    {
        // The new album acts as a probe: indexOf compares it using Album.equals, which matches the
        // raw album name.
        final Album testAd = new Album(track.getAlbumOrDefault());
        final int currAlbumIndex = albums.indexOf(testAd);
        Album currAlbum = null;
        if (currAlbumIndex < 0)
        {
            currAlbum = testAd;
            if (currAlbum != null)
            {
                // A negative result -(insertion point) - 1 converts to the index that keeps albums
                // in name order; for example, -1 inserts at the front.
                int addIndex = Collections.binarySearch(albums, currAlbum, albumComparator);
                if (addIndex < 0)
                {
                    albums.add(-addIndex - 1, currAlbum);
                }
            }
        }
        else
        {
            currAlbum = (Album) albums.get(currAlbumIndex);
        }
        // The track is added whether the album was found or newly created.
        currAlbum.addTrack(track);
    }

    public final int getAlbumCount()
    {
        return albums.size();
    }

    public final List getAllTracks()
    {
        List toRet = new ArrayList();
        List<Album> albums = this.albums;
        for (Album album : albums)
        {
            // Tracks come out album by album in sorted album order, and each album's tracks keep
            // their own order.
            toRet.addAll(album.tracks);
        }
        return toRet;
    }

    public final int getTrackCount()
    {
        int res = 0;
        List<Album> albums = this.albums;
        for (Album album : albums)
        {
            res += album.getTrackCount();
        }
        return res;
    }

    public final AlbumTrackItem getLastTrack()
    {
        // Returns the last track of the alphabetically last album, not the most recently added
        // track; null when there are no albums.
        return albums.size() > 0 ? ((Album) albums.get(albums.size() - 1)).getLastTrack() : null;
    }

    public final void onFinished()
    {
    }

    public final String getName()
    {
        return artistName;
    }
}
