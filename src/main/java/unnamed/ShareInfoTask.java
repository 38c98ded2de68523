/*
 * A share download request that goes over HTTP through HttpFileDownloader instead of a home base,
 * so resolveHomeBase and buildBody both return null. One lazily created DownloadResponse for the
 * item serves as both the response and the cached response.
 */
package unnamed;

public final class ShareInfoTask extends TransferInitRequest
{
    public ShareInfoTask(TransferItem transfer)
    {
        super(transfer);

        Logger2.getInstance("Business.P2P.Share." + this.getClass().getSimpleName());
    }

    private DownloadResponse getShareResponse()
    {
        // Created once and reused, so getResponse and getCachedResponse return the same object.
        if (mResponse == null)
        { mResponse = new DownloadResponse(transfer); }
        return (DownloadResponse)mResponse;
    }

    @Override
    protected final HomeBaseServer resolveHomeBase()
    {
        return null;
    }

    @Override
    public final byte[] buildBody(String sessionId)
    {
        return null;
    }

    @Override
    public final Response getResponse()
    {
        return getShareResponse();
    }

    @Override
    public final RequestService getService()
    {
        if (service == null)
        {
            service = HttpFileDownloader.create();
        }
        return service;
    }

    @Override
    protected final String getSigningSecret()
    {
        // transfer must be a ResourceRecord, or this throws ClassCastException.
        ResourceRecord mediaItem = (ResourceRecord) transfer;
        return mediaItem.getPassphrase();
    }

    @Override
    public final FileDownloadTask getCachedResponse()
    {
        return getShareResponse();
    }

    public final String getFileName()
    {
        return transfer.getName();
    }
}
