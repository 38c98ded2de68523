/*
 * Loads the files under one parent resource in the background, then builds the slideshow's tile
 * adapter and grid helper and starts the slideshow. That second stage waits until the container
 * has a width. Only the first parent id passed to execute is used.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galririx.ui.activities.SlideshowActivity;

import java.util.List;

public final class SlideshowLoadTask extends AsyncTask<Long, Void, List> {
    final SlideshowActivity activity;

    public SlideshowLoadTask(SlideshowActivity activity) {
        this.activity = activity;
    }

    protected final List doInBackground(Long... parentIds) {
        // The call reads parentIds[0], so it needs at least one id.
        return DatabaseManager.getFilesByParent(DatabaseManager.getResourceById(parentIds[0].longValue()), 2L);
    }

    protected final void onPostExecute(final List resources) {
        final View container = (View) activity.mContainer;
        if (container.getWidth() == 0) {
            // Not laid out yet: the grid is built once the container has its size.
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // The listener is removed first so it fires once. The retry re-enters
                    // onPostExecute, which checks the width again and registers a new listener if
                    // it is still zero.
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    onPostExecute(resources);
                }
            });
            return;
        }
        // A stopped activity gets no adapter, no helper and no slideshow start.
        if (!activity.mStopped) {
            // The adapter and grid helper take the container's current size and grid counts.
            activity.mAdapter = new SlideshowTileLayout(activity, resources, activity.mContainer.getRowCount(), activity.mContainer.getColumnCount());
            activity.mHelper = new TileGrid(activity.mContainer.getHeight(), activity.mContainer.getWidth(), activity.mContainer.getRowCount(), activity.mContainer.getColumnCount());
            activity.startSlideshow();
        }
    }
}
