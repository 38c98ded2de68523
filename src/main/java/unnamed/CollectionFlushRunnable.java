/*
 * Hands a stored item list and index to an ad listener and then asks it to flush, so the whole
 * hand-off can run later wherever this runnable is posted; flush comes last so it acts on the
 * items and index just supplied.
 */
package unnamed;

import java.util.LinkedList;

final class CollectionFlushRunnable implements Runnable
{
    private final LinkedList collection;
    private final int index;
    private final AdListener mCollectListener;
    
    public CollectionFlushRunnable(AdHost mCollectHost, AdListener mCollectListener, LinkedList collection, int index)
    {
        this.mCollectListener = mCollectListener;
        this.collection = collection;
        this.index = index;
    }

    public final void run()
    {
        // Hand the items and index to the listener, then flush.
        mCollectListener.addItems(collection);
        mCollectListener.setIndex(index);
        mCollectListener.flush();
    }
}
