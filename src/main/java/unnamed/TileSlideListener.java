/*
 * Handles a tile's slide animation. At start it attaches the view if it has no parent. At end it
 * removes the view when the target fails fitsWithin for the grid's cell size. Otherwise it resizes
 * and moves the view to the target and makes the target the tile's bounds. It matches
 * TileMoveListener except that it also replaces the layout params.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

public final class TileSlideListener extends AnimatorListenerAdapter
{

    public TileSlideListener(TileGrid tilegrid, Tile tile1, ViewContainer viewcontainer, FrameRect framerect)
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
            // Size is target width times rows and height times columns, cut to int: rows 3 and
            // width 1.5 give 4.
            tile.view.setLayoutParams(new RelativeLayout.LayoutParams((int)((float)grid.rows * target.width), (int)((float)grid.columns * target.height)));
            tile.bounds = target;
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
