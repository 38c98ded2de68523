/*
 * Holds the child views of one file list row, so FileListAdapter can refill a recycled row without
 * looking its views up again.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.galririx.ui.activities.FileBrowserActivity;

public final class FileRowHolder
{
    final FileBrowserActivity activity;
    TextView fileDate;
    ImageView fileIcon;
    TextView fileName;
    TextView fileSize;
    ImageView rightArrowIcon;

    FileRowHolder(FileBrowserActivity activity1)
    {
        activity = activity1;
    }
}
