/*
 * Resolves the path with PathResolver.resolvePath, then posts a ResolveResultRunnable carrying the
 * result. The new Handler binds to the looper of the thread running run(), so this must run on a
 * thread that has a Looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

final class ResolvePathRunnable implements Runnable {

    final PathResolver resolver;
    final String path;
    final Context context;
    final ResolveCallback callback;

    ResolvePathRunnable(PathResolver resolver, String path, Context context, ResolveCallback callback) {
        this.resolver = resolver;
        this.path = path;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String resolvedPath = PathResolver.resolvePath(resolver, path);
        (new Handler()).post(new ResolveResultRunnable(this, resolvedPath));
    }
}
