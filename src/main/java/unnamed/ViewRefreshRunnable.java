/*
 * Calls refreshDownloadStatus on the item's view; finalizeTransfer posts it through view.post.
 */
package unnamed;

final class ViewRefreshRunnable
    implements Runnable
{
    private TransferItem item;

    ViewRefreshRunnable(TransferItem item)
    {
        this.item = item;
    }

    public final void run()
    {
        item.view.refreshDownloadStatus();
    }
}
