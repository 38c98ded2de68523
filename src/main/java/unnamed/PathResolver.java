/*
 * Turns a path into its canonical absolute form with File.getCanonicalPath, and returns the input
 * unchanged when that call throws IOException. resolvePath is the static entry point that reaches
 * the private resolve.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Resolves a file path to its canonical form, with "." and ".." removed and symbolic links
 * followed. ResolvePathRunnable does this off the UI thread.
 */
final class PathResolver {

    /**
     * Returns the canonical path, or the path unchanged when it cannot be resolved.
     */
    private String resolve(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            return path;
        }
    }

    static String resolvePath(PathResolver resolver, String path) {
        return resolver.resolve(path);
    }
}
