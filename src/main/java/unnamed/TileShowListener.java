/*
 * At animation start, attaches a tile's view to the container if it has no parent. Before
 * attaching, it sizes and places the view from the tile's bounds multiplied by the grid's row and
 * column counts.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.RelativeLayout;

public final class TileShowListener extends AnimatorListenerAdapter
{

    public TileShowListener(TileGrid tilegrid, Tile tile1, ViewContainer viewcontainer)
    {
        grid = tilegrid;
        tile = tile1;
        container = viewcontainer;
    }

    public final void onAnimationStart(Animator animator)
    {
        View view = tile.view;
        if(view.getParent() == null)
        {
            // Products are cut to int: rows 4 and bounds width 2.5 give a layout width of 10,
            // while width 2.6 gives 10 as well.
            tile.view.setLayoutParams(new RelativeLayout.LayoutParams((int)((float)grid.rows * tile.bounds.width), (int)((float)grid.columns * tile.bounds.height)));
            tile.bounds = tile.bounds;
            tile.view.setY((float)grid.columns * tile.bounds.top);
            tile.view.setX((float)grid.rows * tile.bounds.left);
            tile.bounds = tile.bounds;
            container.addView(view, view.getLayoutParams());
        }
    }

    private TileGrid grid;
    private ViewContainer container;
    private Tile tile;
}
