/*
 * Handles incoming download packets for a transfer target. On each type-1 packet it records the
 * file length once, then checks the pause state, free external space and whether the transfer is
 * still active, and only then writes the bytes through the inherited writer. A failed check aborts
 * by throwing a transfer-specific exception; other packet types are only logged.
 */
package unnamed;

import java.io.IOException;

public class DownloadResponse extends FileDownloadTask {

    private Logger2 logger = Logger2.getInstance("Misc."+getClass().getSimpleName());

    public DownloadResponse(TransferItem transfer) {
        super(transfer);
    }

    @Override
    public final void onPacket(Object payload, int dataType, int fileLength) throws IOException {
        byte[] chunk = (byte[])payload;
        switch(dataType) {
            case 1: {
                //the first package determines the total file length
                if (target.getFileDetails() == null) {
                    FileInfoPacket fip = new FileInfoPacket();
                    fip.fileId = target.getKey();
                    fip.fileLength = fileLength;
                    target.setFileDetails(fip);
                }
                if(target.isPaused()) throw new TransferPausedException("Download is paused");
                //check available space on external storage
                final long bytesRemaining = target.getSize() - target.measureLocalFile();
                final long bytesAvailable = ByteFormatter.getFreeExternalSpace();
                // Example: a 100 MB file with 40 MB already on disk leaves 60 MB to fetch, so free
                // space of 60 MB or less stops the download.
                if(bytesRemaining >= bytesAvailable) {
                    errorCode = ServerErrorCode.notEnoughSpace;
                    throw new NotEnoughSpaceException(
                            "File couldn't be downloaded. Not enough space on external storage.");
                }
                //check if the current file is still part of batch queue
                if(!target.isFinished()
                        && (TransferManager.getInstance().containsTransfer(target) || target instanceof ItemWrapper)) {
                    // A target still marked as queued here is treated as deleted mid-transfer.
                    if(target.isQueued()) throw new TransferDeletedException("File "+target.getName()+" has been deleted while transferring.");
                    //write the package into the writer
                    writer.write(chunk);
                }
                else throw new TransferCancelledException("Transfer of "+target.getName()+" has been cancelled!");
                break;
            }
            default: logger.debug("(UrlFileDownloadResponse) Unknown response type: "+dataType);
        }
    }

    @Override
    public final String getSigningSecret() {
        // Assumes the target is a ResourceRecord; any other target type makes this cast throw
        // ClassCastException.
        return ((ResourceRecord) target).getPassphrase();
    }

    /** returns the size of the locally stored part of the file */
    public final long getDownloadedSize() throws IOException {
        return target.measureLocalFile();
    }
}
