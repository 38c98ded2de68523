/*
 * Holder built from a view; it keeps no reference to it and has no members.
 */
package unnamed;

import android.view.View;

public final class PhotoViewHolder2
{

    public PhotoViewHolder2(View view)
    {
    }
}
