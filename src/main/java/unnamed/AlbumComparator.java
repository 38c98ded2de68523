/*
 * Orders albums alphabetically by getName, ignoring case, so an album with a null name sorts under
 * its fallback label; Album.albumComparator builds it through the byte constructor.
 */
package unnamed;

import java.util.Comparator;

final class AlbumComparator
    implements Comparator
{
    private AlbumComparator()
    {
    }

    AlbumComparator(byte b)
    {
        this();
    }

    public final int compare(Object lhs, Object rhs)
    {
        final Album lAlbum = (Album) lhs;
        final Album rAlbum = (Album) rhs;
        return lAlbum.getName().compareToIgnoreCase(rAlbum.getName());
    }
}
