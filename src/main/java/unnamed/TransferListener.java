/*
 * Callbacks a transfer reports to as it starts, progresses and finishes.
 */
package unnamed;

public interface TransferListener {

    abstract public void onTransferStarted(TransferItem transfer);

    abstract public void onTransferProgress(TransferItem transfer);

    abstract public void onTransferFinished(TransferItem transfer);
}
