/*
 * Stores thumbnails as JPEG files in the application's external cache directory, one file per item
 * and ThumbSize. getCachePath builds each file name from a hashed key prefix, the item name, the
 * item key and the size. readBitmap, saveBitmap and touchThumb all find their files through it.
 * Modification time serves as the recency mark: reads and touches refresh it, and saveBitmap trims
 * the oldest files when the projected total would pass 50 MB. clearForHomebase removes the files
 * whose names start with one homebase's key.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galririx.state.GalririxApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class ThumbnailCache
{
    private static Logger2 LOG = Logger2.getInstance("Business."
        + DeviceUtils.class.getSimpleName());

    /**
     * Null when no external cache directory is available; getCacheDirPath then retries
     * initialization on each call.
     */
    private static String cacheDir;

    private static long MAX_CACHE_BYTES = 50 * 1024 * 1024; // 50MB

    private static ThumbnailCache instance;

    private ThumbnailCache()
    {
        initCacheDir();
    }

    /**
     * Created lazily on the first call; the constructor resolves the cache directory.
     */
    public static ThumbnailCache getInstance()
    {
        if (instance == null)
        {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    /**
     * Deletes files oldest first until the running total drops to the limit or the files run out.
     * The total starts from the caller's projected size. For example, with 52 MB projected and 1
     * MB files, the two oldest are deleted: 52 to 51 to 50, at which point the loop stops.
     */
    private synchronized void trimCache(final long currentCacheSize)
    {
        long tmpSize = currentCacheSize;
        final String cacheDirPath = getCacheDirPath();
        if (cacheDirPath == null)
        {
            LOG.error("Could not remove last file - cache dir not available!");
            return;
        }
        final File dir = new File(cacheDirPath);
        final File[] contents = dir.listFiles();
        if (contents == null || contents.length == 0)
        {
            return;
        }

        // least recently modified files first
        Arrays.sort(contents, new FileAgeComparator());

        int i = 0;

        while (tmpSize > MAX_CACHE_BYTES && i < contents.length)
        {
            File f = contents[i];

            LOG.info("Cache size : " + tmpSize + ". Removing last accessed file : " + f.getName());
            tmpSize -= f.length();
            f.delete();
            i++;
        }
    }

    /**
     * Hashes the homebase UUID joined with the stored user ID, then strips every non-alphanumeric
     * character so the prefix holds only letters and digits. A null homebase skips the hash.
     */
    private static String homebaseKey(HomeBaseServer homebase)
    {
        String key = "";
        if (homebase != null)
        {
            key = ByteFormatter.hashString(homebase.getUuid() + "+"
                + AppPreferences.getStoredUserId());
        }
        key = key.replaceAll("[^a-zA-Z0-9]+", "");
        return key;
    }

    /**
     * Sets cacheDir from the application's external cache directory, or to null when that
     * directory is unavailable.
     */
    private static void initCacheDir()
    {
        File cacheDirFile = GalririxApplication.getInstance().getExternalCacheDir();
        if (cacheDirFile == null)
            cacheDirFile = GalririxApplication.getInstance().getExternalCacheDir();

        if (cacheDirFile != null)
        {
            cacheDir = cacheDirFile.getPath();
            return;
        }

        cacheDir = null;
    }

    private String getCacheDirPath()
    {
        if (cacheDir == null)
            initCacheDir();
        if (cacheDir == null)
            return null;
        // The trailing slash lets getCachePath append the file name directly.
        return cacheDir + "/";
    }

    final String getCachePath(TransferItem item, ThumbSize size)
    {
        StringBuilder str = new StringBuilder().append(getCacheDirPath());
        String homebaseKey = "";

        // The key prefix depends on the item type. Resource records key on last access time and
        // key, so a new last access gives a new file name. Media files key on message, attachment
        // and item key. Every other item keys on the selected homebase and the user.
        if (item instanceof ResourceRecord) {
            final ResourceRecord res = (ResourceRecord) item;
            if (res != null)
            {
                homebaseKey = ByteFormatter.hashString(res.getLastAccess() + "_" + res.getKey());
            }
            // Stripped to letters and digits in the same way as homebaseKey.
            homebaseKey = homebaseKey.replaceAll("[^a-zA-Z0-9]+", "");
        } else if (item instanceof MediaFile) {
            final MediaFile media = (MediaFile) item;
            if (media != null)
            {
                homebaseKey = ByteFormatter.hashString(media.getMessageId() + "_"
                                                                + media.getAttachmentId()
                                                                + "__"
                                                                + media.getKey());
            }
            homebaseKey = homebaseKey.replaceAll("[^a-zA-Z0-9]+", "");

        } else {
            // Only files from this branch carry the homebase prefix that clearForHomebase matches.
            final HomeBaseServer selectedHomebase = DatabaseManager.getSelectedHomebase(true);
            homebaseKey = homebaseKey(selectedHomebase);
        }

        // For example, prefix abc, name photo.jpg, key 42 and THUMB give abcphoto.jpg42.THUMB
        // after the directory path.
        return str
                  .append(homebaseKey)
                  .append(nameComponent(item.getName()))
                  .append(item.getKey())
                  .append(".")
                  .append(size)
                  .toString();
    }

    /**
     * Replaces both path separators and NUL with underscores so the name stays a single path
     * segment. A null name returns null, which StringBuilder appends as "null".
     */
    private static String nameComponent(String name)
    {
        if (name == null)
            return null;
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Sums the lengths of the files directly inside the cache directory; returns 0 when the
     * directory is unavailable or missing.
     */
    private long calculateCacheSize()
    {
        long totalSize = 0;
        final String cacheDirPath = getCacheDirPath();
        if (cacheDirPath == null)
        {
            LOG.error("Could not calculate cache size - cache dir not available!");
            return totalSize;
        }
        final File cacheDir = new File(cacheDirPath);
        if (cacheDir.exists())
        {
            final File[] list = cacheDir.listFiles();
            for (File f : list)
            {
                totalSize += f.length();
            }
        }

        return totalSize;
    }

    /**
     * Returns null when the file is missing or does not decode. On a read, the modification time
     * is refreshed so trimCache treats the file as recently used.
     */
    final Bitmap readBitmap(TransferItem item, ThumbSize size)
    {
        Bitmap b = null;
        final File file = new File(getCachePath(item, size));

        if (file.exists())
        {

            try
            {
                final FileInputStream fis = new FileInputStream(file);
                b = BitmapFactory.decodeStream(fis);
                file.setLastModified(System.currentTimeMillis());
                fis.close();
            }
            catch (FileNotFoundException e)
            {
                LOG.debug("Thumb was not found in cache, this should never happen.");
            }
            catch (OutOfMemoryError e)
            {
                // When decoding runs out of memory, the in-memory image cache is cleared, a
                // collection is requested, and null is returned.
                LOG.debug("Out of memory error occured.");
                ImageCache.getInstance().clearAll();
                System.gc();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return b;
    }

    public final String getLargeCachePath(TransferItem record)
    {
        return getCachePath(record, ThumbSize.LARGE);
    }

    public final void clearForHomebase(HomeBaseServer homebase)
    {
        final String cacheDirPath = getCacheDirPath();
        if (cacheDirPath == null)
        {
            LOG.error("Could not clear cache - cache dir not available!");
            return;
        }
        final File cacheDir = new File(cacheDirPath);
        final String hbKey = homebaseKey(homebase);
        LOG.info("Clearing image cache for HomeBase : " + homebase.getName());
        if (cacheDir.exists())
        {
            // Selects only files whose names start with this homebase's key; getCachePath shows
            // which items get that prefix.
            final File[] list = cacheDir.listFiles(new PrefixFilenameFilter(hbKey));
            LOG.info("Removing from cache : " + list.length + " items.");
            for (File f : list)
            {
                f.delete();
            }
        }
    }

    final void saveBitmap(TransferItem item, ThumbSize size, Bitmap b)
    {
        if (item == null || b == null)
            return;

        final File file = new File(getCachePath(item, size));

        LOG.info("Saving thumb to cache directory : " + file.getPath());
        try
        {
            long cacheSize = calculateCacheSize();
            LOG.info("Current cache size : " + cacheSize);
            // The new bitmap's size is estimated from its uncompressed rows, row bytes times
            // height, even though it is written as JPEG. For example, 49 MB cached plus a bitmap
            // with 4000-byte rows and 500 rows (2,000,000 bytes) exceeds 50 MB, so trimming runs
            // with that projected total.
            if ((cacheSize + b.getRowBytes() * b.getHeight()) > MAX_CACHE_BYTES)
            {
                LOG.info("Removing last file!");
                trimCache(cacheSize + b.getRowBytes() * b.getHeight());
            }
            file.setLastModified(System.currentTimeMillis());
            final FileOutputStream fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            LOG.debug("FileNotFoundException while saving thumb.");
        }
        catch (IOException e)
        {
            LOG.debug("IOException while saving thumb.");
        }
    }

    /**
     * Refreshes a thumbnail's recency asynchronously through TouchThumbTask, without reading the
     * image.
     */
    public final void touchThumb(TransferItem item, ThumbSize size)
    {
        new TouchThumbTask(this, item, size).executeTaskAsync();
    }
}
