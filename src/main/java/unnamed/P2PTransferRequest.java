/*
 * A FileDownloadTask variant that reports codes 206 and 207 for file details and data. It collects
 * the download in memory through a ByteArrayDownloadWriter and exposes the bytes through
 * getPayload.
 */
package unnamed;

public class P2PTransferRequest extends FileDownloadTask {

  private FileDownloadRequest peer;

  public P2PTransferRequest(TransferItem request, FileDownloadRequest peer) {
    super(request);
    Logger2.getInstance("Business.P2P." + getClass().getSimpleName());
    this.peer = peer;
  }

  @Override protected final int getFileDetailsCode() {
    return 206;
  }

  @Override protected final int getDataCode() {
    return 207;
  }

  @Override protected final DownloadWriter createWriter() {
    return new ByteArrayDownloadWriter(target);
  }

  public final Long getCacheKey() {
    return target.getKey();
  }

  public final byte[] getPayload() {
    // The cast holds only while writer is the object created by createWriter above.
    return ((ByteArrayDownloadWriter) writer).getData();
  }

  public final FileDownloadRequest getTask() {
    return peer;
  }

  public final ThumbSize getThumbType() {
    return peer.getThumbType();
  }
}
