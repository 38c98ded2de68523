/*
 * Holder built from a view; it keeps no reference to it and has no members.
 */
package unnamed;

import android.view.View;

public final class ThumbViewHolder2
{

    public ThumbViewHolder2(View view)
    {
    }
}
