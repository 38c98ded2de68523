/*
 * Counts bytes as they pass through each read or skip and reports the running total against the
 * file length.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A FileInputStream that reports each read to a RequestListener as onProgress(bytes read so far,
 * file length). A null listener is allowed and hears nothing.
 */
final class FileProgressStream extends FileInputStream {
	private final RequestListener listener;
	private final long total;
	private long transferred;

	FileProgressStream(File file, RequestListener listener) throws FileNotFoundException {
		super(file);
		this.listener = listener;
		// The length is read once here, so later changes to the file are not reflected in total.
		this.total = file.length();
	}

	@Override
	public int read() throws IOException {
		final int b = super.read();
		if (b != -1) {
			progress(1);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		// Routed through the three-argument read so bulk reads are counted in one place only.
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		final int n = super.read(buffer, offset, count);
		if (n > 0) {
			// End of stream (-1) and empty reads are not reported. A 10000-byte file read in
			// 4096-byte chunks reports 4096, 8192, then 10000, each out of 10000.
			progress(n);
		}
		return n;
	}

	@Override
	public long skip(long count) throws IOException {
		final long n = super.skip(count);
		if (n > 0) {
			progress(n);
		}
		return n;
	}

	private void progress(long count) {
		transferred += count;
		if (listener != null) {
			listener.onProgress(transferred, total);
		}
	}
}
