/*
 * Background thread that runs one request through the runner's session and reports to a
 * RequestListener. The constructor only stores its arguments. run performs the request, then calls
 * onComplete with the response or exactly one error callback.
 */
package unnamed;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class RequestThread extends Thread {

    private FacebookAsyncRunner runner;
    private String url;
    private Bundle parameters;
    private String httpMethod;
    private RequestListener listener;
    private Object state;

    RequestThread(final FacebookAsyncRunner runner, final String url, final Bundle parameters,
                  final String httpMethod, final RequestListener listener, final Object state) {
        super();

        this.runner = runner;
        this.url = url;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.listener = listener;
        this.state = state;
    }

    @Override
    public final void run() {
        try {
            final String response = runner.session.request(url,parameters,httpMethod,listener);
            listener.onComplete(response);
        } catch (final FileNotFoundException ex) {
            listener.onFileNotFound(ex);
        } catch (final MalformedURLException ex) {
            listener.onMalformedUrl(ex);
        } catch (final IOException ex) {
            listener.onIoError(ex);
        }
    }
}
