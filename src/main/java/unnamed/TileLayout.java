/*
 * Base for a layout that holds tiles in a given width and height and queues their animations.
 * Subclasses make tiles through createTile. arrange sorts the current tiles by area and queues
 * slide animations for the two largest. It queues slide-then-resize animations for the rest, then
 * removes the two largest from the list. findSmallestTiles returns all tiles tied for the smallest
 * area.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public abstract class TileLayout
{

    public TileLayout(int i, int j)
    {
        tiles = new ArrayList();
        random = new Random();
        width = i;
        height = j;
    }

    public abstract Tile createTile();

    public void arrange(Side side, Side side1)
    {
        // Needs a non-null animations builder and at least two tiles, otherwise atile[1] throws.
        Tile atile[] = (Tile[])tiles.toArray(new Tile[tiles.size()]);
        Arrays.sort(atile, new AreaComparator(this));
        // The largest tile gets side1 as its from-side and the second largest gets side, both with
        // no to-side and mode 0.
        animations.then(new TileSlideAnimation(atile[0], 1000L, 2000L, side1, null, 0));
        animations.then(new TileSlideAnimation(atile[1], 1000L, 2000L, side, null, 0));
        for(int i = 2; i < atile.length; i++)
        {
            Tile tile = atile[i];
            // The other tiles slide between the opposites of both sides with mode 1. A resize
            // follows only for TOP or BOTTOM paired with LEFT or RIGHT. For TOP and LEFT, bounds
            // top 1, height 1, left 2, width 1 become 2, 2, 4, 2.
            animations.then(new TileSlideAnimation(tile, 1000L, 2000L, side.opposite(), side1.opposite(), 1));
            if(side == Side.TOP && side1 == Side.LEFT)
                animations.then(new TileResizeAnimation(tile, 1000L, 2000L, new FrameRect(2.0F * tile.bounds.top, 2.0F * tile.bounds.height, 2.0F * tile.bounds.left, 2.0F * tile.bounds.width)));
            else
            if(side == Side.TOP && side1 == Side.RIGHT)
                animations.then(new TileResizeAnimation(tile, 1000L, 2000L, new FrameRect(2.0F * tile.bounds.top, 2.0F * tile.bounds.height, 2.0F * tile.bounds.left - (float)height, 2.0F * tile.bounds.width)));
            else
            if(side == Side.BOTTOM && side1 == Side.LEFT)
                animations.then(new TileResizeAnimation(tile, 1000L, 2000L, new FrameRect(2.0F * tile.bounds.top - (float)width, 2.0F * tile.bounds.height, 2.0F * tile.bounds.left, 2.0F * tile.bounds.width)));
            else
            if(side == Side.BOTTOM && side1 == Side.RIGHT)
                animations.then(new TileResizeAnimation(tile, 1000L, 2000L, new FrameRect(2.0F * tile.bounds.top - (float)width, 2.0F * tile.bounds.height, 2.0F * tile.bounds.left - (float)height, 2.0F * tile.bounds.width)));
        }

        tiles.remove(atile[0]);
        tiles.remove(atile[1]);
    }

    public List findSmallestTiles()
    {
        List arraylist = new ArrayList();
        // The first tile's area starts the minimum, and each smaller area restarts the list. Areas
        // 4, 2, 2 return the last two tiles; an empty tile list returns an empty list.
        float f = Float.MAX_VALUE;
        for(int i = 0; i < tiles.size(); i++)
        {
            Tile tile = (Tile)tiles.get(i);
            float f1 = tile.bounds.height * tile.bounds.width;
            if(f1 < f)
            {
                arraylist.clear();
                arraylist.add(tile);
                f = f1;
            } else
            if(f1 == f)
                arraylist.add(tile);
        }

        return arraylist;
    }

    public AnimationBuilder animations;
    public int height;
    public Random random;
    public List tiles;
    public int width;
}
