/*
 * Item click listener that toggles the photo viewer's header on any item tap. The tapped view,
 * position and id are ignored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.galririx.ui.activities.ViewPhotoActivity;

public final class HeaderToggleListener implements AdapterView.OnItemClickListener {
    final ViewPhotoActivity activity;

    public HeaderToggleListener(ViewPhotoActivity activity) {
        this.activity = activity;
    }
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.toggleHeaderVisibility();
    }
}
