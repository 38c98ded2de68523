/*
 * Rectangle of float top, left, height and width used as tile bounds. The constructor, clone() and
 * toString() all take or print values in the order top, height, left, width. fitsWithin tests for
 * positive area and containment in a given extent.
 */
package unnamed;

public final class FrameRect
{

    public FrameRect(float f, float f1, float f2, float f3)
    {
        top = f;
        left = f2;
        height = f1;
        width = f3;
    }

    // Scales the rectangle along the given side; TOP and LEFT keep the opposite edge fixed.
    public final void scaleSide(Side side, float f)
    {
        switch(side)
        {
        case BOTTOM:
            height = height * f;
            break;

        case LEFT:
            // A zero factor collapses the rectangle onto its right edge: left moves by the whole
            // width and width becomes 0.
            if(f == 0.0F)
            {
                left = left + width;
                width = width * f;
                break;
            }
            // Example: left 2, width 4, factor 2 gives width 8 and left 2 + (4 - 8) = -2, so the
            // right edge stays at 6.
            float f1 = width * f;
            left = left + (width - f1);
            width = f1;
            break;

        case RIGHT:
            width = width * f;
            break;

        case TOP:
            if(f == 0.0F)
            {
                top = top + height;
                height = height * f;
                break;
            }
            float f2 = height * f;
            top = top + (height - f2);
            height = f2;
            break;

        default:
            break;
        }
    }

    public final boolean fitsWithin(int i, int j)
    {
        // i bounds left and left + width, and j bounds top and top + height; a rectangle of zero
        // area never fits.
        return height * width > 0.0F && top < (float)j && left < (float)i && top + height <= (float)j && left + width <= (float)i;
    }

    public final Object clone()
    {
        return new FrameRect(top, height, left, width);
    }

    public final String toString()
    {
        return (new StringBuilder("[")).append(top).append(",").append(height).append("][").append(left).append(",").append(width).append("]").toString();
    }

    public float height;
    public float left;
    public float top;
    public float width;
}
