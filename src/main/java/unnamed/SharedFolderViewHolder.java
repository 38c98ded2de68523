/*
 * Caches the views of one shared-folder row; its class also marks a recycled view as a
 * shared-folder row.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class SharedFolderViewHolder
{
    ImageView connIcon;
    ImageView newBadge;
    TextView nameText;
    TextView userNameText;
    TextView hbNameText;

    SharedFolderViewHolder(SharedFolderListAdapter adapter)
    {
    }
}
