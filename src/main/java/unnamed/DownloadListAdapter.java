/*
 * Backs a list of transfers taken from TransferManager.getTransfers(), with bulk and per-id pause,
 * resume, cancel and remove actions. Each action is gated per item by an ActionPredicate built
 * from a TransferAction, and items that fail the check are skipped silently. Bulk actions walk the
 * items list and finish with one reload(). Per-id actions reload only when the item is found and
 * passes its check. Row ids are list positions, while findById expects a transfer key from
 * getKey().
 */
package unnamed;

import com.android.internal.util.Predicate;
import com.galririx.ui.activities.MainFolderActivity;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DownloadListAdapter extends MainFolderAdapter {

    private Logger2 logger;
    private ActionPredicate pausableFilter;
    private ActionPredicate resumableFilter;
    private ActionPredicate cancellableFilter;
    private ActionPredicate removableFilter;

    public DownloadListAdapter(MainFolderActivity activity, Predicate predicate) {
        super(activity, null);
        // The logger tag is "UI." plus the simple class name, for example
        // "UI.DownloadListAdapter".
        logger = Logger2.getInstance((new StringBuilder("UI.")).append(getClass().getSimpleName())
                .toString());
        pausableFilter = new ActionPredicate(TransferAction.CAN_BE_PAUSED);
        resumableFilter = new ActionPredicate(TransferAction.CAN_BE_RESUMED);
        cancellableFilter = new ActionPredicate(TransferAction.CAN_BE_CANCELED);
        removableFilter = new ActionPredicate(TransferAction.CAN_BE_REMOVED);
    }

    /**
     * Marks the item finished before cancelled; unlike removeDownloaded, it does not call
     * removeTransfer.
     */
    private void cancelResource(TransferItem resource) {
        logger.info(String.format("Cancel %s.", resource.getName()));
        resource.markFinished();
        resource.markCancelled();
    }

    /**
     * Detaches the item from TransferManager first, then resets its transfer and fires onFinished;
     * callers reload afterwards.
     */
    private void removeDownloaded(TransferItem resource) {
        logger.info(String.format("Removing downloaded : %s.", resource.getName()));
        TransferManager.getInstance().removeTransfer(resource);
        resource.resetTransfer();
        resource.onFinished();
    }

    public final boolean anyResumable() {
        // Delegates to ByteFormatter.anyMatch over the current items with the resume filter; the
        // other any* queries differ only in the filter passed.
        return ByteFormatter.anyMatch(items, resumableFilter);
    }

    public final boolean anyCancellable() {
        return ByteFormatter.anyMatch(items, cancellableFilter);
    }

    public final boolean anyRemovable() {
        return ByteFormatter.anyMatch(items, removableFilter);
    }

    public final void pauseAll() {
        logger.info("Pause all.");
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            TransferItem item = (TransferItem) iterator.next();
            // clearOverlappingSelections is the pause check here: false for null, otherwise the
            // pause filter decides.
            if (clearOverlappingSelections(item))
                item.markPaused();
        }

        // A single reload after the loop refreshes the list once, however many items changed.
        reload();
    }

    public final void resumeAll() {
        logger.info("Resume all.");
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            TransferItem item = (TransferItem) iterator.next();
            if (canResume(item))
                item.resume();
        }
        reload();
    }

    public final void removeAllDownloaded() {
        logger.info("Remove downloaded.");
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            TransferItem item = (TransferItem) iterator.next();
            if (canRemove(item))
                removeDownloaded(item);
        }

        reload();
    }

    public final void cancelAll() {
        logger.info("Cancel all.");
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            TransferItem item = (TransferItem) iterator.next();
            if (canCancel(item))
                cancelResource(item);
        }

        reload();
    }

    @Override
    public final List loadItems() {
        // The adapter's contents come straight from TransferManager's transfer list.
        return TransferManager.getInstance().getTransfers();
    }

    /**
     * A missing key is logged at debug level and nothing changes; an item that fails the pause
     * check is ignored without a reload.
     */
    public final void pauseById(long id) {
        TransferItem item = findById(id);
        if (item == null) {
            logger.debug((new StringBuilder("Cannot pause null resource with id ")).append(id)
                    .toString());
        } else {
            if (clearOverlappingSelections(item)) {
                item.markPaused();
                reload();
            }
        }
    }

    @Override
    public final boolean isRootLevel() {
        return false;
    }

    @Override
    public final LayoutMode chooseViewType() {
        return LayoutMode.List;
    }

    /**
     * Same flow as pauseById, using the remove check and removeDownloaded.
     */
    public final void removeById(long id) {
        TransferItem item = findById(id);
        if (item == null) {
            logger.debug((new StringBuilder("Cannot pause null resource with id ")).append(id)
                    .toString());
        } else {
            if (canRemove(item)) {
                removeDownloaded(item);
                reload();
            }
        }
    }

    /**
     * Same flow as pauseById, using the cancel check and cancelResource.
     */
    public final void cancelById(long id) {
        TransferItem item = findById(id);
        if (item == null) {
            logger.debug((new StringBuilder("Cannot cancel null resource with id ")).append(id)
                    .toString());
        } else {
            if (canCancel(item)) {
                cancelResource(item);
                reload();
            }
        }
    }

    /**
     * A linear scan that returns the first item whose getKey() equals id, or null when none match
     * or the list is empty. For example, keys [7, 12] with id 12 return the second item.
     */
    public final TransferItem findById(long id) {
        Iterator iterator = items.iterator();
        TransferItem item;
        while (iterator.hasNext()) {
            item = (TransferItem) iterator.next();
            if (item.getKey() == id)
                return item;
        }
        item = null;
        return item;
    }

    public final boolean clearOverlappingSelections(TransferItem item) {
        // Null-safe: a null item yields false without consulting the filter; the three can* checks
        // below follow the same pattern.
        return item != null ? pausableFilter.canApply(item) : false;
    }

    public final boolean canResume(TransferItem item) {
        return item != null ? resumableFilter.canApply(item) : false;
    }

    public final boolean canCancel(TransferItem item) {
        return item != null ? cancellableFilter.canApply(item) : false;
    }

    public final boolean canRemove(TransferItem item) {
        return item != null ? removableFilter.canApply(item) : false;
    }

    /**
     * Gives the same result as canRemove.
     */
    public final boolean isRemovable(TransferItem item) {
        return item != null ? removableFilter.canApply(item) : false;
    }

    @Override
    public final long getItemId(int i) {
        // The id is the row position, so after sorting or reloading the same id can refer to a
        // different item.
        return i;
    }

    @Override
    protected final void sortItems() {
        // Sorts items in place with ItemRecencyComparator.
        Collections.sort(items, new ItemRecencyComparator());
    }

    @Override
    public final List getItemsCopy() {
        // Returns the adapter's own items list rather than a new list, so changes made through it
        // alter the adapter's contents.
        return items;
    }

    public final boolean anyPausable() {
        return ByteFormatter.anyMatch(items, pausableFilter);
    }
}
