/*
 * A getter and setter pair that the animator calls by reflection. The getter reports the laid-out
 * width in pixels and the setter writes a width back into the layout params.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Target of an ObjectAnimator on "width": each step sets the view's LayoutParams width and asks
 * for a new layout. The start value is the view's current width on screen.
 */
public final class WidthWrapper
{
    private final View view;

    public WidthWrapper(View view)
    {
        this.view = view;
    }

    public final int getWidth()
    {
        return view.getWidth();
    }

    public final void setWidth(int width)
    {
        // The view must already have layout params, that is, be attached to a parent; otherwise
        // the next line has nothing to write into.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }
}
