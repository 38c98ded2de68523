/*
 * Marks a cached thumbnail as recently used by setting its file's modification time to now;
 * ThumbnailCache runs it through executeTaskAsync.
 */
package unnamed;

import java.io.File;

final class TouchThumbTask extends LocalTask
{
    private ThumbnailCache cache;

    private ThumbSize thumbType;

    private TransferItem item;

    TouchThumbTask(ThumbnailCache cache, TransferItem item, ThumbSize thumbType)
    {
        this.cache = cache;
        this.item = item;
        this.thumbType = thumbType;
    }

    @Override
    protected final void process()
    {
        // Locking on the cache instance shares the monitor that the synchronized trimCache uses,
        // so a touch cannot interleave with trimming.
        synchronized (cache)
        {
            final File f = new File(cache.getCachePath(item, thumbType));
            f.setLastModified(System.currentTimeMillis());
        }
    }
}
