/*
 * Reports the end of a share download to the share's owner. Success, timeout and most errors each
 * send an asynchronous ShareNotifyRequest with the stored credentials, the two values given at
 * construction and the outcome.
 */
package unnamed;

final class ShareDownloadListener implements ResponseListener
{
    private ShareDownloadTask task;
    private long fileId;
    private long fileSize;

    ShareDownloadListener(ShareDownloadTask t, long mid, long size)
    {
        super();
        this.task = t;
        this.fileId = mid;
        this.fileSize = size;
    }

    private void notifyOwner(boolean success)
    {
        // Nothing is sent when the transfer is already finished or paused.
        if (!task.transfer.isFinished() && !task.transfer.isPaused())
        {
            task.logger2.info("Share download completed " + (success ? "successfully" : "unsuccessfully") + ". Sending share owner notification. ");
            final GalririxUser credentials = AppPreferences.getAccountCredentials();
            final ShareNotifyRequest n = new ShareNotifyRequest(credentials.userId, credentials.sessionId, fileId, fileSize, success);
            n.executeTaskAsync();
        }
    }

    @Override
    public final void error(int requestId, Response response)
    {
        // Running out of storage is not reported to the owner; every other error is sent as a
        // failure.
        if (response.errorCode != ServerErrorCode.notEnoughSpace)
        {
            notifyOwner(false);
        }
    }

    @Override
    public final void onResponseReceived(int requestId, Response response)
    {
        notifyOwner(true);
    }

    @Override
    public final void timeout(int requestId, Response response)
    {
        notifyOwner(false);
    }
}
