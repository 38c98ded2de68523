package unnamed;

/**
 * Slide from one side toward another; TileLayout passes mode 0 or 1.
 */
public final class TileSlideAnimation extends TileAnimation
{

    public TileSlideAnimation(Tile tile1, long l, long l1, Side side, Side side1, int i)
    {
        super(tile1, 1000L, 2000L);
        fromSide = side;
        toSide = side1;
        mode = i;
    }

    public Side fromSide;
    public Side toSide;
    public int mode;
}
