/*
 * Dialog click listener that keeps a FileBrowserActivity reference and does nothing on a click;
 * its type also appears as an extra constructor parameter in FileListAdapter and
 * FileNameComparator.
 */
package unnamed;

import android.content.DialogInterface;

import com.galririx.ui.activities.FileBrowserActivity;

public final class EmptyDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final FileBrowserActivity activity;

    public EmptyDialogClickListener(FileBrowserActivity activity1)
    {
        activity = activity1;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
    }
}
