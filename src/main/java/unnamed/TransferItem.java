/*
 * Base type for an item that can be downloaded or uploaded to a local file. Its state is a set of
 * flag bits plus byte counters, which SpeedTimerTask and the per-mille count methods read. A
 * transfer writes through getOutputStream, which resolves getPath and getLocalFile and opens the
 * file in append mode. finishTransfer then runs closeFile, which judges the outcome in
 * finalizeTransfer before flushing and closing the stream. Waiting threads are woken on either the
 * item's own monitor or the private lock object. compareTo sorts directories ahead of files and
 * places separators next to matching names.
 */
package unnamed;

import com.galririx.ui.view.ResourceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public abstract class TransferItem
    implements ItemCounts, Serializable, Comparable
{
    protected String kind = "Unknown";
    private transient Logger2 LOG = Logger2.getInstance("Misc." + getClass().getSimpleName());

    private boolean active = false;

    boolean favorite;

    ResourceView view;

    String name;

    protected String path;

    /**
     * The item's identity: equals, hashCode and getCacheKey all use it; it stays -1 until setKey
     * is called.
     */
    long key = -1L;

    private FileInfoPacket fileDetails;

    long parentId;
    long totalBytes;

    long length;

    long size;

    long position;

    /**
     * transferredBytes counts bytes moved and processedBytes counts bytes handled locally.
     * measureLocalFile sets both, and finalizeTransfer zeroes both when a transfer is dropped.
     */
    protected long transferredBytes = 0L;
    protected long processedBytes = 0L;

    private String extraInfo = "";

    byte priority = 32;

    /**
     * Holds the bytes per second last published by SpeedTimerTask; getSpeed divides the remaining
     * bytes by it.
     */
    private long speedDivisor;

    private File localFile;

    private FileOutputStream outputStream;

    // state bits: 0x2 downloading, 0x4 uploading, 0x8 paused, 0x20 finished,
    // 0x40 cancelled, 0x80 queued, 0x400 in progress, 0x800 transferred, 0x2000 timed out
    protected int flags;

    long startedAt;

    Long childCount = null;

    /**
     * Transient like LOG, so readObject recreates it; wakeWaiters and markFinished notify on it.
     */
    private transient Object lock = new Object();

    private boolean selected;
    boolean checked;
    boolean complete;

    public abstract String getPathFor(TransferItem transferItem);
    
    public boolean isResumable()
    {
        return true;
    }

    /**
     * Default deserialization leaves transient fields null, so the lock and logger are rebuilt
     * here; otherwise synchronized(lock) would throw NullPointerException.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        lock = new Object();
        LOG = Logger2.getInstance("Misc." + getClass().getSimpleName());
    }

    /**
     * Resumes counting from what is already on disk: both counters take the local file's length,
     * which matches the append-mode stream from getOutputStream. For a downloading item with no
     * file yet, getLocalFile first creates an empty one, giving 0.
     */
    public long measureLocalFile()
        throws IOException
    {
        long transferred = getLocalFile().length();

        this.transferredBytes = transferred;
        this.processedBytes = transferred;
        return transferred;
    }

    public final void wakeWaiters()
    {
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }

    /**
     * Clears the pause and time-out bits, then wakes threads waiting on this item's own monitor;
     * threads waiting on lock need wakeWaiters or markFinished.
     */
    public final void resume()
    {
        if (isPaused())
            flags &= ~8;
        if (isTimedOut())
            flags &= ~0x2000;

        synchronized (this)
        {
            this.notifyAll();
        }
    }

    public final void markTimedOutFlag()
    {
        flags |= 0x2000;
    }

    public final boolean isTimedOut()
    {
        return (flags & 0x2000) == 8192;
    }

    /**
     * The base resetState first replaces every flag with the downloading bit, then one state bit
     * is added; None leaves the flags untouched. Any state other than Paused, TimedOut or
     * Transferred, including Downloading, falls to default and is restored as paused: Downloading
     * gives 0x2|0x8.
     */
    protected final void applyState(TransferState downloadState)
    {
        if (downloadState != TransferState.None)
        {
            resetState();
            switch (downloadState)
            {
            default:
                markPaused();
                break;
            case Paused:
                markPaused();
                break;
            case TimedOut:
                markTimedOutFlag();
                break;
            case Transferred:
                markTransferred();
            }
        }
    }

    protected void resetState()
    {
        markDownloading();
    }

    public String getName()
    {
        return name;
    }

    public final boolean isActive()
    {
        return active;
    }

    /**
     * Built once and cached: GALRIRIX_DIR + user email + "/" + the subclass path. A later email
     * change does not alter it, but setPath replaces it. A null subclass path is appended as
     * "null".
     */
    public String getPath()
    {
        StringBuffer p;
        if (path == null)
        {
            p = new StringBuffer();
            p.append(StoragePaths.GALRIRIX_DIR);
            p.append(AppPreferences.getUserEmail()).append("/");
            p = p.append(getPathFor(this));
            path = p.toString();
        }

        return path;
    }
    
    /**
     * Created lazily from getPath and then kept, so a later setPath does not move it. When the
     * file is missing, only a downloading item gets its parent directories and an empty file
     * created.
     */
    public final synchronized File getLocalFile()
        throws IOException
    {
        if (localFile == null)
        {

            localFile = new File(getPath());
        }

        if (!localFile.exists() && isDownloading())
        {
            localFile.getParentFile().mkdirs();
            boolean isSuccess = localFile.createNewFile();
            LOG.info(localFile.toString() + " created = " + isSuccess);
        }
        return localFile;
    }

    /**
     * Opened once in append mode so new bytes follow any partial content already written, and the
     * parent directory is registered with TransferManager for watching. flushAndClose nulls the
     * field, so the next call opens the file again.
     */
    public final synchronized FileOutputStream getOutputStream()
        throws IOException
    {
        if (outputStream == null)
        {
            File f = getLocalFile();
            LOG.info("Current file size : " + f.length());
            outputStream = new FileOutputStream(f, true);
            TransferManager.getInstance().watchFile(getName(), getCacheKey(),
                                                    f.getParentFile().getAbsolutePath());
        }
        return outputStream;
    }

    public synchronized void closeFile()
        throws IOException, NoSuchAlgorithmException
    {
        LOG.info("Flush and close file.");
        finalizeTransfer();
        flushAndClose();
    }

    /**
     * Decides the outcome in three branches from the flags and fileDetails, then posts a view
     * refresh when a view is attached.
     */
    protected void finalizeTransfer()
        throws IOException, NoSuchAlgorithmException
    {
        LOG.info(">>finalizeTransfer(): " + getDisplayName());
        // Finished, queued or in-progress items are treated here as failed or cancelled. The file
        // is deleted unless the item is queued, the transfer is deregistered, and flags and
        // counters are reset; the finished bit is set again if it was set before.
        if (isFinished() || isQueued() || isInProgress())
        {
            LOG.info("Download failed or cancelled! Removing file.");
            if (!isQueued())
            {
                try
                {
                    getLocalFile().delete();
                }
                catch (IOException e)
                {
                    LOG.info("File was already deleted and cannot be created - but there is still the need to go on and clear the state of the resource");
                }
            }
            TransferManager.getInstance().removeTransfer(this);

            // Read before resetTransfer clears the flags, so the finished bit can be restored
            // after onFinished.
            final boolean isFinished = isFinished();
            resetTransfer();
            onFinished();
            if (isFinished)
            {
                markFinished();
            }

            this.transferredBytes = 0L;
            processedBytes = 0L;
        }
        else if ((fileDetails != null)
            && ((fileDetails.fileHash != null && Arrays.equals(ByteFormatter.md5OfFile(getPath()),
                                                               fileDetails.fileHash))
                || fileDetails.fileLength == transferredBytes))
        {
            // Success requires fileDetails plus either a matching MD5 of the file at getPath or
            // transferredBytes equal to the expected length. For example, 1,048,576 bytes received
            // for a 1,048,576-byte file passes without a hash check.
            LOG.info("The file is correctly downloaded!");
            markTransferred();
            complete = false;
            onFinished();
        }
        else
        {
            // Any other outcome deletes the file and resets the item, except a timed-out or paused
            // transfer, which keeps its partial file and flags so resume can continue it.
            if (!isTimedOut())
            {
                if (!isPaused())
                {
                    try
                    {
                        getLocalFile().delete();
                    }
                    catch (IOException e)
                    {
                        LOG.info("File is downloading, but was already deleted and cannot be created - "
                                  + "there is still the need to go on and clear the state of the resource");
                    }
                    TransferManager.getInstance().removeTransfer(this);
                    this.transferredBytes = 0L;
                    processedBytes = 0L;
                    resetTransfer();
                    onFinished();
                    LOG.debug("Filehash is not correct!! OR File Details which has value "
                        + fileDetails + ", is NULL");
                }
            }
        }
        // The refresh is posted rather than called directly, so refreshDownloadStatus runs
        // wherever the view handles posted runnables.
        if (view != null)
        {
            view.post(new ViewRefreshRunnable(this));
        }
        LOG.info("<<finalizeTransfer()");
    }

    protected void flushAndClose()
        throws IOException
    {
        if (outputStream != null)
        {
            outputStream.flush();
            outputStream.close();
            outputStream = null;
        }
    }

    /**
     * Reports the file change, finalizes and closes the file, reports the finish, then clears
     * fileDetails so a later transfer is not checked against old details. I/O and hashing failures
     * are only logged.
     */
    public final void finishTransfer()
    {
        try
        {
            // Captured before closeFile, because finalizeTransfer may reset the flags.
            boolean isFinished = isFinished();
            TransferManager.getInstance().notifyFileChanged(getLocalFile().getParentFile()
                .getAbsolutePath(), getName());
            closeFile();
            TransferManager.getInstance().notifyTransferFinished(this);
            this.fileDetails = null;

            if ((this instanceof LocalFileResource) && isFinished)
            {
                DatabaseManager.getParent(this);
            }
        }
        catch (IOException e)
        {
            LOG.infoWithError(e.getMessage(), e);
        }
        catch (NoSuchAlgorithmException e)
        {
            LOG.infoWithError(e.getMessage(), e);
        }
    }

    public abstract ItemType getResourceType();

    public final long getParentId()
    {
        return parentId;
    }

    public abstract void onFinished();

    public final long getTotalBytes()
    {
        return totalBytes;
    }

    public String getDisplayName()
    {
        return getName();
    }

    public long getBaseSize()
    {
        return 0L;
    }

    /**
     * Joins the key with the downloading bit: key 42 gives "42true" while downloading and
     * "42false" otherwise, so the two cases get different keys.
     */
    public String getCacheKey()
    {
        return "" + key + isDownloading();
    }

    public final boolean isFavorite()
    {
        return favorite;
    }

    public final void toggleFavorite()
    {
        favorite = !favorite;
    }

    public String getFolderName()
    {
        final LibraryItem res = DatabaseManager.getParent(this);
        return res != null ? res.getFolderName() : "";
    }

    /**
     * True only for a download or upload that is not paused, timed out, transferred or finished.
     */
    public final boolean isDownloadable()
    {
        return (isDownloading() || isUploading()) && !isPaused() && !isTimedOut()
            && !isTransferred() && !isFinished();
    }

    public final long getStartedAt()
    {
        return startedAt;
    }

    public final ResourceView getView()
    {
        return view;
    }

    public final boolean isSelected()
    {
        return selected;
    }

    public final boolean isComplete()
    {
        return complete;
    }

    public final byte getPriority()
    {
        return priority;
    }

    public final void setPriority(byte priority)
    {
        this.priority = priority;
    }

    public final void setPosition(long position)
    {
        this.position = position;
    }

    public final void setLength(long length)
    {
        this.length = length;
    }

    public final void setExtraInfo(String extraInfo)
    {
        this.extraInfo = extraInfo;
    }

    public final void setActive(boolean active)
    {
        this.active = active;
    }

    public final long getPosition()
    {
        return position;
    }

    public void setDateTaken(long dateTaken)
    {
    }

    public final FileInfoPacket getFileDetails()
    {
        return fileDetails;
    }

    public final void setPath(String path)
    {
        this.path = path;
    }

    public final void setFavorite(boolean favorite)
    {
        this.favorite = favorite;
    }

    public final void setView(ResourceView view)
    {
        this.view = view;
    }

    public final void setFileDetails(FileInfoPacket fileDetails)
    {
        this.fileDetails = fileDetails;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final void setChecked(boolean checked)
    {
        boolean oldChecked = this.checked;
        this.checked = checked;
    }

    /**
     * Notifies both monitors, so threads waiting on the item itself and threads waiting on lock
     * all wake.
     */
    public final void markFinished()
    {
        flags |= 0x20;
        synchronized (this)
        {
            this.notifyAll();
        }
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }

    /**
     * Checks states in priority order. A paused download (0x2|0x8) reports Paused, and a
     * transferred item reports Transferred whatever else is set; with no matching bit the result
     * is None.
     */
    public final TransferState getTransferState()
    {
        TransferState state = TransferState.None;
        if (isTransferred())
            state = TransferState.Transferred;
        else if (isPaused())
            state = TransferState.Paused;
        else if (isTimedOut())
            state = TransferState.TimedOut;
        else if (isDownloading())
            state = TransferState.Downloading;
        else if (isUploading())
            state = TransferState.Uploading;
        return state;
    }

    public final boolean isFinished()
    {
        return (this.flags & 0x20) == 32;
    }

    /**
     * Separators named "#" sort first, and a separator sorts just ahead of another item whose name
     * matches ignoring case. A directory compared with any non-file compares by name. Any
     * non-directory sorts after a directory, and every other pair compares names ignoring case.
     */
    public int compareTo(Object another)
    {
        final TransferItem rhs = (TransferItem) another;
        ItemType thisType = this.getResourceType();
        ItemType rhsType = rhs.getResourceType();
        int cmpValue;
        if (rhsType == ItemType.Separator || thisType == ItemType.Separator)
        {
            if (thisType == ItemType.Separator && getName().equals("#"))
                return -1;
            if (rhsType == ItemType.Separator && rhs.getName().equals("#"))
                return 1;
            if (getName().equalsIgnoreCase(rhs.getName()))
                return thisType == ItemType.Separator ? -1 : 1;
            else
                cmpValue = getName().compareToIgnoreCase(rhs.getName());
        }
        else if (thisType == ItemType.Directory)
        {
            if (rhsType != ItemType.File)
                cmpValue = getName().compareToIgnoreCase(rhs.getName());
            else
                cmpValue = -1;
        }
        else if (rhsType == ItemType.Directory)
            cmpValue = 1;
        else
            cmpValue = getName().compareToIgnoreCase(rhs.getName());

        return cmpValue;
    }

    public final void markCancelled()
    {
        flags |= 0x40;
    }

    public final boolean isCancelled()
    {
        return (flags & 0x40) == 64;
    }

    /**
     * Swaps the downloading bit for the queued bit; all other bits stay set.
     */
    public final void markQueued()
    {
        flags &= ~2;
        flags |= 0x80;
    }

    public final boolean isQueued()
    {
        return (flags & 0x80) == 128;
    }

    /**
     * While fileDetails is set, its expected length takes precedence over the stored size.
     */
    public final long getSize()
    {
        return fileDetails != null ? fileDetails.fileLength : size;
    }

    public final void setSize(long size)
    {
        this.size = size;
    }

    public final void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public final long getLength()
    {
        return length;
    }

    public final void setComplete(boolean complete)
    {
        this.complete = complete;
    }

    public final void setKey(long key)
    {
        this.key = key;
    }

    public final void addTransferredBytes(long bytes)
    {
        transferredBytes += bytes;
    }

    public final void setTotalBytes(long totalBytes)
    {
        this.totalBytes = totalBytes;
    }

    public final String getExtraInfo()
    {
        return extraInfo;
    }

    /**
     * Per-mille of size, for example 250 processed of 1000 gives 250. An empty file counts 0.
     */
    public final int getLocalCount()
    {
        return size == 0 ? 0 : (int) (1000L * processedBytes / size);
    }

    /**
     * Uses the same per-mille scale as getLocalCount but counts transferredBytes;
     * getPendingCount's constant 1000 is the full value on this scale.
     */
    public final int getRemoteCount()
    {
        return size == 0 ? 0 : (int) (1000L * transferredBytes / size);
    }

    public final int getPendingCount()
    {
        return 1000;
    }

    /**
     * Only directories have a count, looked up by key and cached once found; a null result is
     * looked up again on the next call. If the lookup throws, the error is logged and the current
     * cached value is returned.
     */
    public Long getChildCount()
    {
        switch (getResourceType())
        {
        case Directory:
            try
            {
                if (childCount == null)
                {
                    childCount = (Long) DatabaseManager.childCounts.get(key);
                }
            }
            catch (Exception e)
            {
                LOG.infoWithError("Error while computing child files count", e);
            }
            return childCount;
        default:
            return null;
        }
    }

    public final void setSpeedDivisor(long bytesPerSec)
    {
        speedDivisor = bytesPerSec;
    }

    /**
     * Divides the remaining bytes by bytes per second, giving seconds left: 10,000,000 remaining
     * at 500,000 B/s gives 20. With no speed published yet, it returns the remaining bytes.
     */
    public final long getSpeed()
    {
        long size = getSize() - transferredBytes;
        return speedDivisor != 0 ? size / speedDivisor : size;
    }

    public final boolean isChecked()
    {
        return checked;
    }

    public final long getKey()
    {
        return key;
    }

    public final void setParentId(long parentId)
    {
        this.parentId = parentId;
    }

    /**
     * Equal only for the same concrete class and the same key, so items of different subclasses
     * with one key are not equal.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        return key == ((TransferItem) obj).key;
    }

    /**
     * Derived from key alone, which matches equals; the long is truncated to an int.
     */
    public int hashCode()
    {
        return (int) (31L + key);
    }

    public final void markInProgress()
    {
        flags |= 0x400;
    }

    public final boolean isInProgress()
    {
        return (flags & 0x400) == 1024;
    }

    public final void addProcessedBytes(long processedNow)
    {
        processedBytes += processedNow;
    }

    public final void markTransferred()
    {
        flags |= 0x800;
    }

    public final boolean isTransferred()
    {
        return (flags & 0x800) == 2048;
    }

    /**
     * Clears every flag, including finished, and resets the start time so the next markDownloading
     * or markUploading records a fresh one.
     */
    public final void resetTransfer()
    {
        flags = 0;
        startedAt = 0L;
    }

    /**
     * Assigns the flags outright, dropping pause, queue and all other bits; startedAt is set only
     * when it is still 0.
     */
    public final void markDownloading()
    {
        flags = 2;
        if (startedAt == 0L)
            startedAt = System.currentTimeMillis();
    }

    /**
     * Works like markDownloading but sets the upload bit.
     */
    public final void markUploading()
    {
        flags = 4;
        if (startedAt == 0L)
            startedAt = System.currentTimeMillis();
    }

    public final void markPaused()
    {
        flags |= 8;
    }

    public final boolean isPaused()
    {
        return (flags & 8) == 8;
    }

    public final boolean isDownloading()
    {
        return (flags & 2) == 2;
    }

    public final boolean isUploading()
    {
        return (flags & 4) == 4;
    }

    public final long getTransferredBytes()
    {
        return transferredBytes;
    }
}
