/*
 * Starts the download of a file shared by another user, with the share passphrase used both to
 * sign the request and to look up the server. resolveHomeBase asks for the servers that hold the
 * share and takes the first. When that server is not the current home base, it connects to it
 * through ConnectionDiscoveryTask, then sets it as host. The signed body lists the session,
 * request ids, item key, locally held size and share id, and execute then appends the share id
 * bytes to the encoded request.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class ShareDownloadTask extends TransferInitRequest
{
    private String shareId;
    private long fileId;

    Logger2 logger2 = Logger2.getInstance("Business.P2P.Share." + this.getClass().getSimpleName());

    public ShareDownloadTask(TransferItem transfer)
    {
        super(transfer);
        // Only a ResourceRecord registers the owner-notification listener. A MediaFile sets the ids
        // without one, and other types leave shareId null.
        if (transfer instanceof ResourceRecord)
        {
            ResourceRecord media = (ResourceRecord) transfer;
            this.shareId = media.getPassphrase();
            this.fileId = media.getLibraryId();
            final long messageId = this.transfer.getKey();
            final ShareNotification message = DatabaseManager.getMessageById(fileId);
            final long shareId = message.getShareId();
            this.addListener(new ShareDownloadListener(this, messageId, shareId));
        } else if (transfer instanceof MediaFile)
        {
            MediaFile mediaFile1 = (MediaFile) transfer;
            ShareNotification message = DatabaseManager.getMessageById(mediaFile1.getMessageId());
            // For a MediaFile, the passphrase and library id come from the first attachment of its
            // message, so a message with no attachments makes get(0) throw.
            List<ResourceRecord> mediaArray = DatabaseManager.getAttachmentsForMessage(message);
            final ResourceRecord m = mediaArray.get(0);
            this.shareId = m.getPassphrase();
            this.fileId = m.getLibraryId();
        }
    }

    @Override
    protected final HomeBaseServer resolveHomeBase() throws InterruptedException, ExecutionException
    {
        final GetServerRequest servers = new GetServerRequest(shareId);
        // Both lookups here run synchronously, so this method blocks the calling thread until each
        // finishes.
        final ServersResponse response = (ServersResponse) servers.executeTaskSync();

        // A null or empty server list means the share cannot be reached, and the download stops
        // with InvalidShareException.
        if (response.getServers() == null || response.getServers().isEmpty())
        {
            throw new InvalidShareException("Invalid share");
        } else
        {
            share = (HomeBaseServer) response.getServers().get(0);
            final HomeBaseServer current = DatabaseManager.getCurrentHomebase();
            // A matching uuid reuses the current home base entry. Otherwise, including when no
            // home base is set, a discovery task connects to the share's server, and its client
            // replaces the entry from the list.
            if (current == null || !current.getUuid().equals(share.getUuid()))
            {
                ConnectionDiscoveryTask task = new ConnectionDiscoveryTask(share);
                ClientHolder holder = (ClientHolder) task.executeTaskSync();
                share = holder.getClient();
            } else
            {
                share = current;
            }
            this.setHost(share.getUuid());
            return share;
        }
    }

    /**
     * Server chosen by the last resolveHomeBase call.
     */
    private HomeBaseServer share;

    @Override
    public final byte[] buildBody(final String sessionId) throws IOException, InvalidKeyException, NoSuchAlgorithmException
    {
        // sign receives these values in the order listed, after the version info.
        final List params = this.buildVersionInfo();
        params.add(sessionId);
        params.add(getMessageType());
        params.add(getRequestId());
        params.add(transfer.getKey());
        // Sends how many bytes of the file already exist locally.
        params.add(transfer.measureLocalFile());
        params.add(shareId);
        return this.sign(params);
    }

    @Override
    public final void execute() throws IOException
    {
        super.execute();

        // the share id is appended to the initial request
        final byte[] initialRequest = data;
        final ByteArrayOutputStream initialRequestWithShareId = new ByteArrayOutputStream();
        initialRequestWithShareId.write(initialRequest);
        // The share id follows the signed request as raw bytes in the platform default charset,
        // with no separator or length prefix.
        initialRequestWithShareId.write(shareId.getBytes());
        data = initialRequestWithShareId.toByteArray();
    }

    @Override
    protected final String getSigningSecret()
    {
        return shareId;
    }
}
