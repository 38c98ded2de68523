/*
 * Orders files by last-modified time, oldest first, which gives ThumbnailCache.trimCache its
 * deletion order.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

final class FileAgeComparator
    implements Comparator
{
    public final int compare(Object lhs, Object rhs)
    {
        final File lFile = (File) lhs;
        final File rFile = (File) rhs;
        return ((Long)lFile.lastModified()).compareTo(rFile.lastModified());
    }
}
