/*
 * Multipart body part whose length and filename come from a Callback. writeTo copies the stream
 * the callback opens into the request output, then closes that input even if the copy fails; the
 * output stream stays open for the caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.AbstractContentBody;

final class ProviderContentBody extends AbstractContentBody {

	private Callback provider;

	public ProviderContentBody (final Callback p) {
		super ("application/octet-stream");

		if (p == null) throw new IllegalArgumentException("Provider cannot be null.");

		provider = p;
	}

	@Override
	public final String getCharset() { return null; }

	@Override
	public final long getContentLength() { return provider.getLength(); }

	@Override
	public final String getFilename() { return provider.getFileName(); }

	@Override
	public final String getTransferEncoding() { return "binary"; }

	@Override
	public final void writeTo(OutputStream out) throws IOException {
		final InputStream in = provider.openStream ();

		// A null stream from the provider is turned into an IOException, so the failure reaches
		// the HTTP layer as an I/O error.
		if (null == in) throw new IOException("Cannot obtain an input stream.");
		try {
		    RequestUtil.copyStream (in, out);
		} finally {
			RequestUtil.closeQuietly (in);
		}

	}
}
