/*
 * Accepts file names that begin with the given prefix, case-sensitively; ThumbnailCache uses it to
 * select one homebase's cached thumbnails.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixFilenameFilter
    implements FilenameFilter
{
    private String prefix;

    PrefixFilenameFilter(String prefix)
    {
        this.prefix = prefix;
    }

    public final boolean accept(File dir, String filename)
    {
        return filename.startsWith(prefix);
    }
}
