/*
 * Tile animation that also sets the given rectangle as the tile's bounds when constructed.
 */
package unnamed;

public final class TileSetupAnimation extends TileAnimation
{

    public TileSetupAnimation(Tile tile, long l, long l1, FrameRect framerect)
    {
        super(tile, 1000L, l1);
        tile.bounds = framerect;
    }
}
