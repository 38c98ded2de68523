package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Callback interface for requests: progress, result and error conditions.
 */
public interface RequestListener {

	/**
	 * Reports progress as the amount transferred so far out of total. Implementations should not
	 * assume which thread makes the call.
	 */
	public void onProgress(long transfered, long total);
    /**
     * Called when a request completes with the given response.
     * 
     * Executed by a background thread: do not update the UI in this method.
     */
    public void onComplete(String response);

    /**
     * Called when a request has a network or request error.
     * 
     * Executed by a background thread: do not update the UI in this method.
     */
    public void onIoError(IOException e);
    /**
     * Called when a request fails because the requested resource is 
     * invalid or does not exist.
     * 
     * Executed by a background thread: do not update the UI in this method.
     */
    public void onFileNotFound(FileNotFoundException e);

    /**
     * Called if the Uri resource being accessed is malformed.
     *
     * Executed by a background thread: do not update the UI in this method.
     */
    public void onMalformedUrl(MalformedURLException e);
}
