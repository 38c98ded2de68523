/*
 * Starts each Facebook request on its own RequestThread and hands the thread this runner, so the
 * shared session field is reachable from every request.
 */
package unnamed;

import android.os.Bundle;

public final class FacebookAsyncRunner {

    public FacebookAsyncRunner (FacebookSession session) {
        this.session = session;
    }

    /**
     * Returns immediately. Each call starts a new thread, and results arrive through the listener
     * on that thread.
     */
    public final void executeAsync(final String url,
            final Bundle parameters, final String httpMethod,
            final RequestListener listener, final Object state) {
        // Each call creates a new thread, so nothing queues or limits concurrent requests.
        final Thread request = new RequestThread(this,url,parameters,httpMethod,listener,state);
        request.start();
    }

    FacebookSession session;

}
