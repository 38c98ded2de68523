/*
 * Wraps another transfer item so it can be queued as a plain file. Path lookups go to the wrapped
 * item, closing and finishing do nothing, and resuming is refused. getWrapped returns the original
 * item.
 */
package unnamed;

public final class ItemWrapper extends TransferItem {

    private TransferItem wrapped;

    public ItemWrapper(TransferItem wrapped) {
        super();
        Logger2.getInstance("Misc." + this.getClass().getSimpleName());
        this.wrapped = wrapped;
    }

    @Override
    final public String getPath() {
        return this.wrapped.getPath();
    }

    @Override
    final public void closeFile() {
    }

    @Override
    final public ItemType getResourceType() {
        return ItemType.File;
    }

    @Override
    final public void onFinished() {
    }

    @Override
    public final boolean isResumable() {
        return false;
    }

    @Override
    public final String getPathFor(TransferItem item) {
        return this.wrapped.getPathFor(item);
    }

    public final TransferItem getWrapped() {
        return this.wrapped;
    }
}
