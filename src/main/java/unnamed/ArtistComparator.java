/*
 * Orders artists alphabetically by name, ignoring case; a null artist compares as an empty name
 * and so sorts ahead of named ones.
 */
package unnamed;

import java.util.Comparator;

final class ArtistComparator
    implements Comparator
{
    private ArtistComparator()
    {
    }

    ArtistComparator(byte b)
    {
        this();
    }
    
    public final int compare(Object lhs, Object rhs)
    {
        final Artist lArtist = (Artist) lhs;
        final Artist rArtist = (Artist) rhs;
        return (lArtist != null ? lArtist.getName() : "").compareToIgnoreCase((rArtist != null ? rArtist.getName() : ""));
    }
}
