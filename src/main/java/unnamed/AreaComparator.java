/*
 * Used by TileLayout.arrange to sort Tile objects by the area of their bounds; the layout passed
 * in is not kept.
 */
package unnamed;

import java.util.Comparator;

// Orders tiles by area, largest first.
final class AreaComparator
    implements Comparator
{

    AreaComparator(TileLayout tilelayout)
    {
    }

    public final int compare(Object obj, Object obj1)
    {
        Tile tile = (Tile)obj;
        Tile tile1 = (Tile)obj1;
        float f = tile.bounds.height * tile.bounds.width;
        // Subtracting the first area from the second gives a negative result when the first tile
        // is larger: areas 6 and 2 give 2 - 6 = -4.
        return (int)((tile1.bounds.height * tile1.bounds.width) - f);
    }
}
