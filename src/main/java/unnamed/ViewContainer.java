/*
 * Abstracts the view group that tile listeners add views to and remove them from, along with its
 * size, padding and row and column counts.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public interface ViewContainer
{

    public abstract int getChildCount();

    public abstract void addView(View view);

    public abstract void addView(View view, ViewGroup.LayoutParams layoutparams);

    public abstract void removeView(View view);

    public abstract void removeAllViews();

    public abstract int getPaddingTop();

    public abstract int getHeight();

    public abstract int getWidth();

    public abstract int getRowCount();

    public abstract int getColumnCount();
}
