/*
 * The four sides of a tile, where opposite() maps each side to the one facing it.
 */
package unnamed;

public enum Side
{
    TOP, BOTTOM, LEFT, RIGHT;

    public final Side opposite()
    {
        Side side;
        // The cases match on ordinal, so they depend on the declaration order TOP, BOTTOM, LEFT,
        // RIGHT.
        switch(ordinal())
        {
        default:
            side = null;
            break;

        case 1:
            side = TOP;
            break;

        case 0:
            side = BOTTOM;
            break;

        case 3:
            side = LEFT;
            break;

        case 2:
            side = RIGHT;
            break;
        }
        return side;
    }
}
