/*
 * Handles the server's replies while one LocalFileResource uploads. Type 199 carries the key and
 * modification time given to the file; the transfer is then registered again and its key and local
 * size are signed. Type 202 carries a length and a name, which are stored and signed. Bytes
 * reported through onLongReceived add to both the transferred and processed totals, and an
 * interruption marks the transfer paused.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Handles server's response after an Upload request
 */
public class UploadResponse extends HomeBaseResponse {

  private Logger2 logger = Logger2.getInstance("Misc." + getClass().getSimpleName());

  private LocalFileResource transfer;
  private SpeedMeter pollTask;

  public UploadResponse(LocalFileResource transfer) {
    this.transfer = transfer;
    // Only resumable transfers get a SpeedMeter, started here. cancel stops its timer, and for
    // other transfers the null check makes cancel do nothing.
    if (this.transfer.isResumable()) {
      this.pollTask = new SpeedMeter(transfer);
      pollTask.start();
    }
  }

  @Override public final void onLongReceived(long receivedSize) {
    transfer.addTransferredBytes(receivedSize);
    transfer.addProcessedBytes(receivedSize);
  }

  @Override public final void onPacket(Object data, int dataType, int length)
      throws InvalidKeyException, NoSuchAlgorithmException {
    logger.info("Upload response type : " + dataType);
    byte[] body = (byte[]) data;
    List versionInfo = buildVersionInfo();
    switch (dataType) {
      case 199: {
        ByteBuffer fileSpec = ByteBuffer.wrap(body);
        transfer.setKey(fileSpec.getLong());
        transfer.setModTime(fileSpec.getLong());

        transfer.onFinished();

        TransferManager.getInstance().addTransfer(transfer);

        versionInfo.add(dataType);
        versionInfo.add(length);
        versionInfo.add(transfer.getKey());
        versionInfo.add(transfer.measureLocalFile());
        this.sign(versionInfo);
        break;
      }
      case 202: {
        ByteBuffer fileSpec = ByteBuffer.wrap(body);

        transfer.setLength(fileSpec.getLong());
        // The name is every byte after the 8-byte length, decoded with the platform default
        // charset.
        String name = new String(fileSpec.array(), fileSpec.position(), fileSpec.remaining());
        transfer.setName(name);

        versionInfo.add(dataType);
        versionInfo.add(length);
        versionInfo.add(transfer.getLength());
        versionInfo.add(transfer.getName());
        this.sign(versionInfo);
        break;
      }
    }
  }

  @Override public final void cancel() {
    // The meter only exists for resumable transfers
    if (pollTask != null) {
      pollTask.timer.cancel();
    }
  }

  @Override public final void onInterrupted() {
    transfer.markPaused();
    transfer.onFinished();
  }

  public final LocalFileResource getTransfer() {
    return this.transfer;
  }
}
