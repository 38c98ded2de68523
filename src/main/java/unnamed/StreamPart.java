/*
 * Immutable holder of a stream, its file name and its declared byte length. The stream is neither
 * read nor closed here, so whoever sends the part owns it.
 */
package unnamed;

import java.io.InputStream;

/**
 * A file part of a multipart POST; RequestUtil.executeRequest sends it as a SizedInputStreamBody,
 * so length must match what the stream yields.
 */
final class StreamPart {
	final InputStream stream;
	final String fileName;
	final long length;

	StreamPart(InputStream stream, String fileName, long length) {
		this.stream = stream;
		this.fileName = fileName;
		this.length = length;
	}
}
