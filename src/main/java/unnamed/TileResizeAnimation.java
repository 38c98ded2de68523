/*
 * Tile animation that carries the bounds the tile is resized to.
 */
package unnamed;

public final class TileResizeAnimation extends TileAnimation
{

    public TileResizeAnimation(Tile tile1, long l, long l1, FrameRect framerect)
    {
        super(tile1, 1000L, 2000L);
        targetBounds = framerect;
    }

    public FrameRect targetBounds;
}
