/*
 * Extends FileDownloadRequest to fetch a shared resource protected by a passphrase. The
 * ResourceRecord is cached after the first lookup. It is taken from the item directly or, for a
 * MediaFile, from the first attachment of its message. resolveHomeBase finds the home base through
 * the record's library ID and message. buildBody appends the passphrase to the signed fields,
 * execute appends its bytes after the parent's layout, and the passphrase is also the signing
 * secret.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class FileSegmentRequest extends FileDownloadRequest {
	private TransferItem item;

	public FileSegmentRequest(TransferItem file, ThumbSize type, int width,
			int height) {
		super(file, type, width, height);
		this.item = file;
	}

	@Override
	protected final HomeBaseServer resolveHomeBase() {
		// Chain: record's library ID, then that message, then its home-base ID, then the home
		// base.
		HomeBaseServer connection = DatabaseManager
				.getHomebaseById(DatabaseManager.getMessageById(
						resolveFile().getLibraryId()).getHbId());
		setHost(connection.getUuid());
		return connection;
	}

	private ResourceRecord resourceRecord;

	/**
	 * An item that is neither a ResourceRecord nor a MediaFile leaves the record null, and the
	 * callers dereference it.
	 */
	private ResourceRecord resolveFile() {
		if (resourceRecord != null) {
			return resourceRecord;
		}

		if (item instanceof ResourceRecord) {
			resourceRecord = (ResourceRecord) item;
		} else if (item instanceof MediaFile) {
			MediaFile dti = (MediaFile) item;
			// Only the first attachment of the message is used.
			resourceRecord = (ResourceRecord) DatabaseManager
					.getAttachmentsForMessage(
							DatabaseManager.getMessageById(dti.getMessageId()))
					.get(0);
		}

		return resourceRecord;
	}

	@Override
	public final byte[] buildBody(String sessionId) throws InvalidKeyException,
			NoSuchAlgorithmException {
		List contents = buildVersionInfo();
		contents.add(sessionId);
		contents.add(getMessageType());
		contents.add(getDataLength());
		contents.add(transfer.getKey());
		contents.add(width);
		contents.add(height);
		contents.add(mode);
		contents.add(resolveFile().getPassphrase());
		return sign(contents);
	}

	@Override
	public final void execute() throws IOException {
		super.execute();

		// Example: the parent's 17 bytes followed by the passphrase bytes in the platform default
		// charset.
		byte[] partial = data;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(partial);
		bytes.write(resolveFile().getPassphrase().getBytes());
		data = bytes.toByteArray();

		bytes.close();
	}

	@Override
	public final int getMessageType() {
		return 0xCD;
	}

	@Override
	public final Response getResponse() {
		return getStreamResponse();
	}
	
	@Override
	protected final String getSigningSecret() {
		return resolveFile().getPassphrase();
	}

	@Override
	public final P2PTransferRequest getStreamResponse() {
		if (mResponse == null) {
			mResponse = new P2PTransferRequest(transfer, this);
		}

		return (P2PTransferRequest) mResponse;
	}
	@Override
	public final void resetResponse() {
		mResponse = new P2PTransferRequest(transfer, this);
	}
	@Override
	public final FileDownloadTask getCachedResponse(){
		return getStreamResponse();
	}
}
