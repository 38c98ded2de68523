/*
 * InputStreamBody that reports a caller-supplied content length instead of an unknown one, so the
 * multipart entity can compute its size.
 */
package unnamed;

import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

final class SizedInputStreamBody extends InputStreamBody {

	private long contentLength;

	public SizedInputStreamBody (InputStream in, String mimeType, long length) {
		super (in, mimeType);
		contentLength = length;
	}

	@Override
	public final long getContentLength() { return contentLength; }
}
