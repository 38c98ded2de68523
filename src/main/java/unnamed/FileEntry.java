/*
 * Holds the data for one entry in the file browser: its name, path, size, last modified time and
 * whether it is a folder, plus a reference to the browsing activity. The public constructor fills
 * every field, and the setters let a caller change any of them afterwards.
 */
package unnamed;

import com.galririx.ui.activities.FileBrowserActivity;

public final class FileEntry
{
    /**
     * Set once at construction; no getter returns it.
     */
    final FileBrowserActivity activity;

    private String mName;
    private String mPath;
    private long mSize;
    private long mLastModified;
    private boolean mIsFolder;

    /**
     * Sets only the activity. The data fields keep Java defaults: null name and path, zero size
     * and time, and not a folder.
     */
    private FileEntry(final FileBrowserActivity activity)
    {
        this.activity = activity;
    }

    public FileEntry(final FileBrowserActivity activity, final String name, final boolean isFolder,
                      final String path, final long size, final long lastModified)
    {
        this.activity = activity;
        mName = name;
        mIsFolder = isFolder;
        mPath = path;
        mSize = size;
        mLastModified = lastModified;
    }

    public final long getLastModified()
    {
        return mLastModified;
    }

    public final String getName()
    {
        return mName;
    }

    public final String getPath()
    {
        return mPath;
    }

    public final long getSize()
    {
        return mSize;
    }

    public final boolean isFolder()
    {
        return mIsFolder;
    }

    public final void setIsFolder(final boolean isFolder)
    {
        this.mIsFolder = isFolder;
    }

    public final void setLastModified(final long lastModified)
    {
        this.mLastModified = lastModified;
    }

    public final void setName(final String name)
    {
        this.mName = name;
    }

    public final void setPath(final String path)
    {
        this.mPath = path;
    }

    public final void setSize(final long size)
    {
        this.mSize = size;
    }
}
