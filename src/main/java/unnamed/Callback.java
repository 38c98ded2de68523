/*
 * Source of one upload part, giving its byte length, its file name and a new stream for each
 * openStream call.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies the content of a multipart upload part: its length, its file name and a stream over
 * its bytes.
 */
public interface Callback {
	public long getLength();
	public String getFileName();

	/**
	 * Opens a new stream over the content; the caller closes it.
	 */
	public InputStream openStream() throws IOException;
}
