/*
 * Requests a file or thumbnail stream from a peer. The constructor picks width, height and mode
 * from the ThumbSize. Thumbnail kinds get fixed application sizes, HALF_SCREEN gets half the given
 * size, and any other kind gets a square of the larger given dimension with mode 1 and logs a
 * download event. execute packs key, width, height and mode into binary data, and buildBody signs
 * the same fields. The response is a lazily created P2PTransferRequest shared by getResponse and
 * getCachedResponse.
 */
package unnamed;

import com.galririx.state.GalririxApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class FileDownloadRequest extends TransferInitRequest {

	protected int width;
	protected int height;
	protected int mode;
	private ThumbSize thumbType;
	
	public FileDownloadRequest(TransferItem file, ThumbSize type, int width, int height) {
		super(file);
		Logger2.getInstance("Business.P2P." + getClass().getSimpleName());
		// transfer becomes an ItemWrapper carrying the key and name; the stream response and
		// getSource use this wrapper.
		transfer = new ItemWrapper(file);
		transfer.setKey(file.getKey());
		transfer.setName(file.getName());
		thumbType = type;

		if (thumbType == ThumbSize.THUMB) {
			this.width = GalririxApplication.thumbPicWidth;
			this.height = GalririxApplication.thumbPicHeight;
			mode = 0;
		}
		else if (thumbType == ThumbSize.VIDEO_THUMB) {
			this.width = GalririxApplication.thumbVideoWidth;
			this.height = GalririxApplication.thumbVideoHeight;
			mode = 0;
		}
		else if (thumbType == ThumbSize.MINI_THUMB || thumbType == ThumbSize.SHARED_THUMB) {
			this.width = GalririxApplication.unknownFileIconWidth;
			this.height = GalririxApplication.unknownFileIconHeight;
			mode = 0;
		}
		else if (thumbType == ThumbSize.HALF_SCREEN) {
			// Mode keeps its default 0; example: 1080 by 1920 requests 540 by 960.
			this.width = width / 2;
			this.height = height / 2;
		}
		else {
			// Example: 1080 by 1920 requests 1920 by 1920 with mode 1.
			this.height = this.width = Math.max(height, width);
			mode = 1;
			Analytics.logEvent(
					"Download File", 
					MediaCategory.toCategoryMap("Download File", file.getDisplayName())
			);
		}

		mPriority = 4;
	}

	@Override
	public byte[] buildBody(String sessionId) throws InvalidKeyException, NoSuchAlgorithmException {
		List contents = buildVersionInfo();
		contents.add(sessionId);
		contents.add(getMessageType());
		contents.add(getDataLength());
		contents.add(transfer.getKey());
		contents.add(width);
		contents.add(height);
		contents.add(mode);
		return sign(contents);
	}

	@Override
	public void execute() throws IOException {
		// Layout: 8-byte key, 4-byte width, 4-byte height, 1-byte mode, big-endian as
		// DataOutputStream writes them, 17 bytes in all.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream buffer = new DataOutputStream(bytes);
		buffer.writeLong(transfer.getKey());
		buffer.writeInt(width);
		buffer.writeInt(height);
		buffer.writeByte(mode);
		data = bytes.toByteArray();
	}

	@Override
	public int getMessageType() {
		return 0xCD;
	}

	@Override
	public Response getResponse() {
		return getStreamResponse();
	}
	
	@Override
	public final boolean shouldPrepare() {
		return false;
	}
	
	@Override
	public FileDownloadTask getCachedResponse(){
		return getStreamResponse();
	}

	public P2PTransferRequest getStreamResponse() {
		if (mResponse == null) {
			mResponse = new P2PTransferRequest(transfer, this);
		}

		return (P2PTransferRequest) mResponse;
	}
	
	/**
	 * Replaces the cached response so a transfer can start over; otherwise getStreamResponse keeps
	 * returning the old one.
	 */
	public void resetResponse() {
		mResponse = new P2PTransferRequest(transfer, this);
	}
	
	public final ThumbSize getThumbType() {
		return thumbType;
	}
	
	public final TransferItem getSource() {
		return transfer;
	}
	
	public final int getWidth() {
		return width;
	}
	
	public final int getHeight() {
		return height;
	}

}
