/*
 * Starts or resumes the download of one TransferItem. The constructor resets the transfer, marks
 * it downloading and registers it with TransferManager. execute writes the transfer key and the
 * current local file size as two longs, and buildBody signs the same key and position. The
 * response is a FileDownloadTask for the transfer, created once and reused.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class TransferInitRequest extends P2PTask {

  protected TransferItem transfer;
  private long position;

  public TransferInitRequest(TransferItem transfer) {
    Logger2.getInstance("Misc." + getClass().getSimpleName());
    this.transfer = transfer;
    mPriority = 5;
    // A subclass can return false from shouldPrepare to skip the reset and registration; the check
    // runs during construction, before any subclass field is set.
    if (shouldPrepare()) {
      this.transfer.resetTransfer();
      this.transfer.markDownloading();

      this.transfer.onFinished();

      TransferManager.getInstance().addTransfer(transfer);
    }
  }

  @Override public byte[] buildBody(String version)
      throws IOException, InvalidKeyException, NoSuchAlgorithmException {
    List params = buildVersionInfo();
    params.add(version);
    params.add(getMessageType());
    params.add(getDataLength());
    params.add(transfer.getKey());
    params.add(position);
    return sign(params);
  }

  @Override public void execute() throws IOException {
    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(baos1);
    out.writeLong(transfer.getKey());
    // buildBody signs the position stored here, and it stays 0 until execute has run.
    position = transfer.measureLocalFile();
    out.writeLong(position);
    this.data = baos1.toByteArray();
  }

  @Override public int getMessageType() {
    return 195;
  }

  @Override public Response getResponse() {
    return getCachedResponse();
  }

  public boolean shouldPrepare() {
    return true;
  }

  public FileDownloadTask getCachedResponse() {
    if (mResponse == null) mResponse = new FileDownloadTask(transfer);
    return (FileDownloadTask) mResponse;
  }
}
