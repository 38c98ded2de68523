/*
 * Describes a grid of fixed-size cells and builds view animators. The constructor gets row and
 * column counts by integer division of height and width by the cell size. scaleBounds returns a
 * scaled copy of a rectangle. animateX and animateY build ObjectAnimators on a view's x or y
 * property.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.view.View;

public final class TileGrid
{

    public TileGrid(int i, int j, int k, int l)
    {
        cellWidth = k;
        cellHeight = l;
        // Partial cells are dropped: height 1000 with cell height 300 gives 3 rows.
        rows = j / l;
        columns = i / k;
    }

    public static FrameRect scaleBounds(FrameRect framerect, int i, Side side, Side side1, int j, int k)
    {
        FrameRect framerect1 = null;
        if(framerect != null)
        {
            // Working on a clone leaves the caller's rectangle unchanged; a null input returns
            // null.
            framerect1 = (FrameRect)framerect.clone();
            float f;
            // The factor is 2 to the power i, so 1 doubles and -1 halves; i of 0 is special-cased
            // to 0, which scaleSide turns into zero size on that axis.
            if(i != 0)
                f = (float)Math.pow(2D, i);
            else
                f = 0.0F;
            if(side != null)
                framerect1.scaleSide(side, f);
            if(side1 != null)
                framerect1.scaleSide(side1, f);
        }
        return framerect1;
    }

    public final ObjectAnimator animateX(View view, float f, float f1)
    {
        ObjectAnimator objectanimator;
        // A start of -1 animates from the view's current x, because ObjectAnimator given one value
        // takes the property's current value as the start.
        if(f == -1F)
            objectanimator = ObjectAnimator.ofFloat(view, "x", new float[] {
                f1
            });
        else
            objectanimator = ObjectAnimator.ofFloat(view, "x", new float[] {
                f, f1
            });
        if( 0L > 0L)
            objectanimator.setDuration( 0L);
        if( 0L > 0L)
            objectanimator.setStartDelay( 0L);
        return objectanimator;
    }

    public final ObjectAnimator animateY(View view, float f, float f1)
    {
        ObjectAnimator objectanimator;
        // As in animateX, -1 means start from the view's current y.
        if(f == -1F)
            objectanimator = ObjectAnimator.ofFloat(view, "y", new float[] {
                f1
            });
        else
            objectanimator = ObjectAnimator.ofFloat(view, "y", new float[] {
                f, f1
            });
        if( 0L > 0L)
            objectanimator.setDuration( 0L);
        if( 0L > 0L)
            objectanimator.setStartDelay( 0L);
        return objectanimator;
    }

    public int cellHeight;
    public int cellWidth;
    public int columns;
    public int rows;
}
