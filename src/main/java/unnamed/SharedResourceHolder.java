/*
 * Caches the five views of one shared-resource row, so SharedResourceAdapter can rebind them
 * without repeated lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public final class SharedResourceHolder {

    TextView name;
    TextView size;
    TextView message;
    ImageView thumbnail;
    ImageView statusIcon;

    protected SharedResourceHolder(SharedResourceAdapter adapter) {
    }
}
