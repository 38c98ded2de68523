/*
 * Pairs a getter and a setter named height so an animator can resize a view through its layout
 * params instead of scaling it.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Target of an ObjectAnimator on "height": each step sets the view's LayoutParams height and asks
 * for a new layout. The start value is the view's current height on screen.
 */
public final class HeightWrapper
{
    private final View view;

    public HeightWrapper(View view)
    {
        this.view = view;
    }

    public final int getHeight()
    {
        return view.getHeight();
    }

    public final void setHeight(int height)
    {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        // Reassigning the params is what requests the new layout; changing the field alone would
        // not lay the view out again.
        view.setLayoutParams(params);
    }
}
