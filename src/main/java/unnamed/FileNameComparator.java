/*
 * Orders FileEntry items with every folder before every file, whatever the direction, and within
 * each group by name, ignoring case. The ascending flag starts true and can be flipped or set
 * while the comparator is in use.
 */
package unnamed;

import com.galririx.ui.activities.FileBrowserActivity;

import java.util.Comparator;

public final class FileNameComparator
    implements Comparator
{
    private boolean ascending;
    final FileBrowserActivity activity;

    private FileNameComparator(FileBrowserActivity activity1)
    {
        this(activity1, true);
    }

    public FileNameComparator(FileBrowserActivity activity1, EmptyDialogClickListener emptydialogclicklistener)
    {
        this(activity1);
    }

    private FileNameComparator(FileBrowserActivity activity1, boolean flag)
    {
        activity = activity1;
        ascending = true;
        ascending = flag;
    }

    /**
     * Example: with ascending true, "b.txt" against "A.txt" gives a positive compareToIgnoreCase
     * times 1, so A.txt sorts first; with ascending false the sign flips and b.txt comes first. A
     * folder against a file is -1 in either direction.
     */
    public final int compare(FileEntry fileentry, FileEntry fileentry1)
    {
        if (fileentry.isFolder())
        {
            if (fileentry1.isFolder())
            {
                int j;
                if (!ascending)
                    j = -1;
                else
                    j = 1;
                return j * fileentry.getName().compareToIgnoreCase(fileentry1.getName());
            } else
            {
                return -1;
            }
        }
        if (fileentry1.isFolder())
        {
            return 1;
        } else
        {
            int i;
            if (!ascending)
                i = -1;
            else
                i = 1;
            return i * fileentry.getName().compareToIgnoreCase(fileentry1.getName());
        }
    }

    /**
     * Raw Comparator bridge; an argument that is not a FileEntry throws ClassCastException.
     */
    public final int compare(Object obj, Object obj1)
    {
        return compare((FileEntry)obj, (FileEntry)obj1);
    }

    public final void reverseSortOrder()
    {
        ascending = !ascending;
    }

    public final void setAscending(boolean flag)
    {
        ascending = flag;
    }
}
