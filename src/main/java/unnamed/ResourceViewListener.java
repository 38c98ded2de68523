package unnamed;

import android.view.View;

/**
 * Contains callback methods for when user clicks buttons and over flow menu
 */
public interface ResourceViewListener {

    /**
     * Pause a transfer.
     */
    public void onPauseTransfer(TransferItem item);

    /**
     * Cancel a transfer.
     */
    public void onCancelTransfer(TransferItem item);

    /**
     * Resume a transfer.
     */
    public void onResumeTransfer(TransferItem item);

    /**
     * Show context menu.
     */
    public void onShowContextMenu(View view);

    /**
     * Toggle favorites.
     */
    public void onToggleFavorite(TransferItem item);

}
