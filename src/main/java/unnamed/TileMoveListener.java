/*
 * Listens to a tile's move animation. At start it attaches the tile's view to the container if the
 * view has no parent. At end it removes the view when the target rectangle fails fitsWithin for
 * the grid's cell size. Otherwise it places the view at the target scaled by the grid counts and
 * makes the target the tile's bounds.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class TileMoveListener extends AnimatorListenerAdapter
{

    public TileMoveListener(TileGrid tilegrid, Tile tile1, ViewContainer viewcontainer, FrameRect framerect)
    {
        grid = tilegrid;
        tile = tile1;
        container = viewcontainer;
        target = framerect;
    }

    public final void onAnimationEnd(Animator animator)
    {
        View view = tile.view;
        if(!target.fitsWithin(grid.cellHeight, grid.cellWidth))
        {
            container.removeView(view);
        } else
        {
            tile.view.setY((float)grid.columns * target.top);
            tile.view.setX((float)grid.rows * target.left);
            tile.bounds = target;
        }
    }

    public final void onAnimationStart(Animator animator)
    {
        View view = tile.view;
        if(view.getParent() == null)
            container.addView(view);
    }

    private TileGrid grid;
    private ViewContainer container;
    private Tile tile;
    private FrameRect target;
}
