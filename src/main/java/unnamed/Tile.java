/*
 * Pairs a tile's view with its FrameRect bounds, which the listeners scale to place the view.
 */
package unnamed;

import android.view.View;

public final class Tile
{

    public Tile()
    {
    }

    public View view;
    public FrameRect bounds;
}
