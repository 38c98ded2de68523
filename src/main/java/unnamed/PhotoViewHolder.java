/*
 * Holds the image and progress views of one photo page so getView does not look them up again on
 * reuse.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.ProgressBar;

final class PhotoViewHolder
{
    ImageView imageView;
    ProgressBar progressBar;

    PhotoViewHolder(PhotoPagerAdapter adapter)
    {
    }
}
