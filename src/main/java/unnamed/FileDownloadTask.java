/*
 * Drives a download that arrives as packets: a file details packet first sets the item's
 * FileInfoPacket, and data packets are then passed to the DownloadWriter from createWriter. Before
 * it accepts details, it stops with AlreadyDownloadedException when the sent hash equals the local
 * file's MD5, and with NotEnoughSpaceException when the remaining bytes would not fit on external
 * storage. After each data chunk it checks the item's state and throws to end the transfer when
 * the item is paused, finished, removed from TransferManager or queued. onResponse records the
 * error code from the first byte and always throws.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Basic use case to download and store a file.<br>
 * Accepts byte[] file details and data responses.
 *
 */
public class FileDownloadTask extends HomeBaseResponse
     {
    private Logger2 logger = Logger2.getInstance("Misc." + this.getClass().getSimpleName());

    protected TransferItem target;

    protected DownloadWriter writer;

    public FileDownloadTask(TransferItem transfer)
    {
        super();
        this.target = transfer;
        // createWriter runs from the constructor after target is set, so an override can use
        // target but not fields of its own subclass, which are not yet initialised here.
        this.writer = createWriter();
    }

    /**
     * Update TransferItem on transfer
     *
     * @param value number of transferred bytes
     */
    @Override
    public final void onIntReceived(final int value)
    {
        if (!target.isPaused() && target.getFileDetails() != null)
        { target.addTransferredBytes(value); }
    }

    @Override
    public final void onResponse(final Object responseData, final int responseCode) throws JSONException
    {
        super.onResponse(responseData, responseCode);
        byte[] data = (byte[])responseData;
        // The first byte of the reply is read as the server error code, so the reply must hold at
        // least one byte.
        ServerErrorCode err = ServerErrorCode.fromCode(data[0]);
        this.errorCode = err;
        target.markInProgress();
        throw new ErrorResponseException("Error response received. Error type : " + this.errorCode);
    }

    /** @inheritDoc */
    @Override
    public void onPacket(final Object payload, final int commandId, int packetIndex)
    throws IOException, InvalidKeyException, NoSuchAlgorithmException
    {
        byte[] data = (byte[])payload;
        if (commandId == this.getFileDetailsCode())
        {
            logger.info("Received File Details ! ");
            // Details are handled once; a later details packet, once they are set, is ignored,
            // signing included.
            if (target.getFileDetails() == null)
            {
                // sign receives, in this order after the version info: command id, packet index,
                // file id, the hash when present, then the file length.
                final List params = this.buildVersionInfo();
                // command id and packet index
                params.add(commandId);
                params.add(packetIndex);
                final DataInputStream packet = new DataInputStream(new ByteArrayInputStream(data));
                final FileInfoPacket fileData = new FileInfoPacket();
                fileData.fileId       = packet.readLong();
                params.add(fileData.fileId);
                // The packet is a file id (8 bytes), an optional 16-byte hash, then the length (8
                // bytes). A 16-byte packet carries no hash, while a 32-byte one passes this check
                // and is read with its hash.
                if (data.length > 21)
                {
                    final byte[] md5Buff = new byte[16];
                    packet.read(md5Buff);
                    fileData.fileHash = md5Buff;
                    params.add(fileData.fileHash);
                    final byte[] localHash = ByteFormatter.md5OfFile(this.target.getPath());
                    if (Arrays.equals(localHash, md5Buff))
                    {
                        target.markCancelled();
                        throw new AlreadyDownloadedException("File is already downloaded");
                    }
                }
                fileData.fileLength   = packet.readLong();
                params.add(fileData.fileLength);

                target.setFileDetails(fileData);
                //check if space is available in external storage
                if (writer.requiresFile() && target.getSize() - target.measureLocalFile() >= ByteFormatter.getFreeExternalSpace())
                {
                    this.errorCode = ServerErrorCode.notEnoughSpace;
                    throw new NotEnoughSpaceException("File couldn't be downloaded. Not enough space on external storage.");
                }
                sign(params);
            }
        } else if (commandId == this.getDataCode())
        {
            // The chunk is written before the state checks, so the chunk that arrives while the
            // item is being paused is still kept.
            writer.write(data);

            if (target.isPaused())
                throw new TransferPausedException("Download is paused");

            // && binds tighter than ||, so a finished item always ends the transfer, while absence
            // from TransferManager only ends it for items that are not an ItemWrapper.
            if (target.isFinished() || !TransferManager.getInstance().containsTransfer(target) && !(this.target instanceof ItemWrapper))
                throw new TransferCancelledException("Transfer of " + target.getName() + " has been cancelled!");

            if (target.isQueued())
                throw new TransferDeletedException("File " + target.getName() + "has been deleted while transferring.");

        } else
        { logger.debug("Unknown response type: " + commandId); }
    }

    protected int getFileDetailsCode()
    {
        return 196;
    }
    protected int getDataCode()
    {
        return 197;
    }

    @Override
    public final void cancel()
    {
        DownloadWriter writer = this.writer;
        // Only a resumable item's writer has a SpeedMeter; cancelling its timer and dropping the
        // reference ends the speed updates, and a second call does nothing.
        if (writer.fileWriter != null)
        {
            writer.fileWriter.timer.cancel();
            writer.fileWriter = null;
        }
    }

    protected DownloadWriter createWriter()
    {
        return new DownloadWriter(this.target);
    }

    @Override
    public String getSigningSecret()
    {
        String id;
        // An ItemWrapper is unwrapped one level. A ResourceRecord then gives its own passphrase,
        // and a MediaFile gives the passphrase of the first attachment of its message. Anything
        // else uses the base secret. A message with no attachments makes get(0) throw.
        if (this.target instanceof ItemWrapper)
        {
            TransferItem t2 = ((ItemWrapper)this.target).getWrapped();
            if (t2 instanceof ResourceRecord)
            {
                id = ((ResourceRecord)t2).getPassphrase();
            } else if (t2 instanceof MediaFile)
            {
                MediaFile mediaFile = (MediaFile)t2;
                ShareNotification message = DatabaseManager.getMessageById(mediaFile.getMessageId());
                List<ResourceRecord> mediaArray = DatabaseManager.getAttachmentsForMessage(message);
                final ResourceRecord m = mediaArray.get(0);
                id = m.getPassphrase();
            } else
            { id = super.getSigningSecret(); }
        } else if (this.target instanceof ResourceRecord)
        {
            id = ((ResourceRecord)target).getPassphrase();
        } else if (this.target instanceof MediaFile)
        {
            MediaFile mediaFile = (MediaFile)this.target;
            ShareNotification message = DatabaseManager.getMessageById(mediaFile.getMessageId());
            List<ResourceRecord> mediaArray = DatabaseManager.getAttachmentsForMessage(message);
            final ResourceRecord m = mediaArray.get(0);
            id = m.getPassphrase();
        } else
        { id = super.getSigningSecret(); }

        return id;
    }

    @Override
    public final void onInterrupted()
    {
        // The item is marked paused before onFinished runs, so the finish handling sees the paused
        // state.
        target.markPaused();
        target.onFinished();
    }

    public final TransferItem getTarget()
    {
        return target;
    }
}
