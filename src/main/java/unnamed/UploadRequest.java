/*
 * Sends an upload as a series of messages, one per execute call, and getMessageType reports the
 * kind just built. The first call builds a 198 header with UUID, size, parent id and name. Later
 * calls build chunks of up to 512 KB as 200 and then a signed 201 terminator, after which isSecure
 * turns false. A finished transfer, or one no longer held by TransferManager, sends an empty 203,
 * and the next call throws.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * File upload task builder
 */
public final class UploadRequest extends P2PTask {

  private Logger2 logger = Logger2.getInstance("Misc." + getClass().getSimpleName());

  private byte[] chunk;
  /**
   * Set once the header is built, so every later call goes to the cancel branch or the data
   * branch.
   */
  private boolean headerSent;
  private int requestType = 198;
  /**
   * Stays true until the call after the 201 terminator; isSecure returns it.
   */
  private boolean hasMore;

  private LocalFileResource transfer;
  private ByteArrayOutputStream buffer;
  private DataOutputStream output;

  public UploadRequest(LocalFileResource transfer) {

    this.chunk = new byte[1024 * 512];
    this.buffer = new ByteArrayOutputStream();
    this.output = new DataOutputStream(buffer);

    this.transfer = transfer;
    this.transfer.markUploading();
    mPriority = 5;
    hasMore = true;
  }

  @Override public final byte[] buildBody(String version)
      throws InvalidKeyException, NoSuchAlgorithmException {
    List params = buildVersionInfo();
    params.add(version);
    params.add(requestType);
    params.add(getDataLength());
    params.add(transfer.getUuid());
    params.add(transfer.getSize());
    params.add(transfer.getParentId());
    params.add(transfer.getName());
    return sign(params);
  }

  @Override public final void execute()
      throws IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException,
      ExecutionException {

    if (!headerSent) { // Send file header first
      requestType = 198;

      // A UUID is generated only when none is set, so a resumed upload keeps the identifier it
      // already has.
      if (TextUtils.isEmpty(transfer.getUuid())) {
        transfer.setUuid(UUID.randomUUID().toString());
      }
      output.write(transfer.getUuid().getBytes());
      output.writeLong(transfer.getSize());
      output.writeLong(transfer.getParentId());
      output.write(transfer.getName().getBytes());

      // The header is copied out and the shared buffer reset, so the first data chunk starts
      // empty.
      data = buffer.toByteArray();
      buffer.reset();
      headerSent = true;
    } else if (transfer.isFinished() || !TransferManager.getInstance().containsTransfer(transfer)) {
      if (requestType == 203) {
        throw new TransferCancelledException("Upload has been canceled!");
      }
      requestType = 203;
      data = new byte[0];
    } else {
      if (transfer.isPaused()) {
        throw new TransferPausedException("Upload is paused");
      }
      try { // Send file data
        RandomAccessFile file = transfer.openRandomAccessFile();
        // Start transfer from where we have stopped
        if (file.getFilePointer() == 0) {
          file.seek(transfer.measureLocalFile());
        }

        int read = file.read(chunk);
        if (read != -1) {
          requestType = 200;
          output.write(chunk, 0, read);
          data = buffer.toByteArray();
          buffer.reset();
        } else {
          // Termination
          if (requestType != 201) {
            requestType = 201;

            byte[] params = new byte[0];
            HomeBaseServer server = resolveHomeBase();
            if (server != null) {
              params = buildBody(server.getDbVersion());

            }
            // The terminator is two bytes, the second being 0xd2, followed by the signed params.
            // With no resolved home base the params are empty and the message is only those two
            // bytes.
            byte[] encoding = new byte[2 + params.length];
            encoding[1] = (byte) 0xd2;
            System.arraycopy(params, 0, encoding, 2, params.length);
            data = encoding;
          } else {
            // On the call after the terminator there is no data, and hasMore becomes false.
            data = null;
            hasMore = false;
          }
        }
      } catch (FileNotFoundException e) {
        // A missing file puts the transfer back in the queue and ends this upload as cancelled.
        transfer.markQueued();
        throw new TransferCancelledException("Upload has been canceled!");
      }
    }
    logger.info("Computed request type : " + requestType);
  }

  @Override public final int getMessageType() {
    return requestType;
  }

  @Override public final boolean isSecure() {
    return hasMore;
  }

  @Override public final Response getResponse() {
    if (mResponse == null) {
      mResponse = new UploadResponse(transfer);
    }
    return (UploadResponse) mResponse;
  }
}
