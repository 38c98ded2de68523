/*
 * Shows FileEntry rows for FileBrowserActivity and reuses row views through a FileRowHolder kept
 * in each view's tag. The list given to the constructor is kept as is, not copied, and is sorted
 * in place with the activity's mSelectedSorter, so the caller's list order changes too. sort
 * re-sorts the same list with another comparator, and icons and the date format come from the
 * activity.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galririx.ui.activities.FileBrowserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class FileListAdapter extends BaseAdapter
{
    final FileBrowserActivity activity;
    private Context mContext;
    private List mFileNames;

    private FileListAdapter(FileBrowserActivity activity1, List list, Context context)
    {
        activity = activity1;
        mFileNames = new ArrayList();
        mFileNames = list;
        mContext = context;
        // Sorting happens before any getView call, so the first display already follows the
        // selected order.
        Collections.sort(list, activity1.mSelectedSorter);
    }

    public FileListAdapter(FileBrowserActivity activity1, List list, Context context, EmptyDialogClickListener emptydialogclicklistener)
    {
        this(activity1, list, context);
    }

    public final int getCount()
    {
        return mFileNames.size();
    }

    public final FileEntry getItem(int i)
    {
        return (FileEntry)mFileNames.get(i);
    }

    public final long getItemId(int i)
    {
        // The id is just the position, so an id points to a different entry after a re-sort.
        return (long)i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        android.view.View view1 = null;
        FileEntry fileentry = getItem(i);
        FileRowHolder filerowholder;
        // A recycled view is reused only if it carries a holder tag; otherwise a new row is
        // inflated, and its child views are looked up once and stored in the tag.
        if (view != null && view.getTag() != null)
        {
            filerowholder = (FileRowHolder)view.getTag();
        } else
        {
            view1 = View.inflate(mContext, com.galririx.R.layout.file_list_row, null);
            filerowholder = new FileRowHolder(activity);
            filerowholder.fileIcon = (ImageView)view1.findViewById(com.galririx.R.id.fileIcon);
            filerowholder.rightArrowIcon = (ImageView)view1.findViewById(com.galririx.R.id.action_icon);
            filerowholder.fileName = (TextView)view1.findViewById(com.galririx.R.id.fileName);
            filerowholder.fileSize = (TextView)view1.findViewById(com.galririx.R.id.fileSize);
            filerowholder.fileDate = (TextView)view1.findViewById(com.galririx.R.id.fileDate);
            view1.setTag(filerowholder);
        }
        // view1 is set only when a row was inflated, so the returned view is either the recycled
        // one or the new one.
        if (view1 != null)
            view = view1;
        filerowholder.fileIcon.setImageResource(fileentry.isFolder() ? activity.getFolderResourceID() : activity.getFileResourceID());
        // 0 is View.VISIBLE and 8 is View.GONE: folders show the arrow but hide size and date, and
        // files do the reverse.
        filerowholder.rightArrowIcon.setVisibility(fileentry.isFolder() ? 0 : 8);
        filerowholder.fileName.setText(fileentry.getName());
        filerowholder.fileSize.setText(ByteFormatter.formatFileSize(fileentry.getSize()));
        filerowholder.fileSize.setVisibility(fileentry.isFolder() ? 8 : 0);
        filerowholder.fileDate.setText(FileBrowserActivity.DATE_FORMAT.format(new Date(fileentry.getLastModified())));
        filerowholder.fileDate.setVisibility(fileentry.isFolder() ? 8 : 0);
        return view;
    }

    public final void sort(Comparator comparator)
    {
        // Reorders the shared list in place without notifying data set observers itself.
        Collections.sort(mFileNames, comparator);
    }
}
