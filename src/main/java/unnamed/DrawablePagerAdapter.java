/*
 * Pages through a list of drawables for a ViewPager, one image per page. When the pager asks for a
 * page, a view is inflated from a layout and its center image is set to the drawable at that
 * position. That view is also the page's key object, so isViewFromObject is an identity check and
 * destroyItem removes that same view. The page count always follows the current list size, and no
 * pager state is saved or restored.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galririx.R;

import java.util.ArrayList;

public final class DrawablePagerAdapter extends PagerAdapter
{
    /**
     * Drawables shown on the pages.
     */
    private ArrayList drawables;

    public DrawablePagerAdapter()
    {
        // Starts with an empty list so getCount returns zero before setDrawables is called.
        this.drawables = new ArrayList();
    }

    /**
     * Sets a list of drawables for the pages.
     * 
     *@param drawables
     */

    public final void setDrawables(ArrayList drawables)
    {
        // Keeps the caller's list reference, so later changes to that list change the page count;
        // a null list makes getCount throw a NullPointerException.
        this.drawables = drawables;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.View, int, java.lang.Object)
     */
    @Override
    public final void destroyItem(View container, int position, Object object)
    {
        View view = (View) object;
        ((ViewPager) container).removeView(view);

    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#finishUpdate(android.view.View)
     */
    @Override
    public final void finishUpdate(View container)
    {
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public final int getCount()
    {
        return drawables.size();
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.View, int)
     */
    @Override
    public final Object instantiateItem(View container, int position)
    {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the item is not attached to anything until the pager
        // container adds it below.
        View view = inflater.inflate(R.layout.welcome_pager_screen_item,
                null);

        ImageView photoView = (ImageView) view
                .findViewById(R.id.pager_center_photo);
        // Every entry must be a Drawable, and the position must lie within the list or get throws.
        photoView.setImageDrawable((Drawable) drawables.get(position));

        ((ViewPager) container).addView(view, 0);
        // Returning the view makes it the object later passed back to destroyItem and
        // isViewFromObject.
        return view;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
     */
    @Override
    public final boolean isViewFromObject(View view, Object object)
    {
        return view == (View) object;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#restoreState(android.os.Parcelable, java.lang.ClassLoader)
     */
    @Override
    public final void restoreState(Parcelable state, ClassLoader loader)
    {
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#saveState()
     */
    @Override
    public final Parcelable saveState()
    {
        // No state is kept, so null is returned and restoreState has nothing to read.
        return null;
    }

    /* (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#startUpdate(android.view.View)
     */
    @Override
    public final void startUpdate(View container)
    {
    }
}
