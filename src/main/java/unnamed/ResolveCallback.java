/*
 * Single-method callback through which a resolved path reaches its listener on the thread that
 * posted it.
 */
package unnamed;

import android.content.Context;

/**
 * Receives the path that ResolvePathRunnable resolved, posted through a Handler of the thread that
 * ran it, together with the runnable's Context.
 */
interface ResolveCallback {
    void onPathResolved(Context context, String resolvedPath);
}
