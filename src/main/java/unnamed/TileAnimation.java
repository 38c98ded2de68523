/*
 * Base record of a tile animation: the tile and its start and end times.
 */
package unnamed;

public class TileAnimation
{

    public TileAnimation(Tile tile1, long l, long l1)
    {
        tile = tile1;
        startTime = l;
        endTime = l1;
    }

    public Tile tile;
    public long startTime;
    public long endTime;
}
