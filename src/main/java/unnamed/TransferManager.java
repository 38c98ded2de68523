/*
 * Keeps the process-wide registry of file transfers, keyed by each item's cache key, and fans out
 * start, progress and finish events to registered listeners. Items enter through addTransfer and
 * leave through removeTransfer, cancelTransfer, removeFromQueue or clearTransfers, and the query
 * and bulk-pause methods walk the same map. A second map holds one file observer per directory
 * path. The transfers and listeners collections each serve as their own lock. Connectivity
 * messages arriving on the handler wake every registered transfer once the network reports that it
 * is connected.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.galririx.state.GalririxApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class TransferManager
  implements Handler.Callback
{
  /**
   * Created eagerly when the class loads, so the connectivity registration in the constructor
   * happens on first use of the class.
   */
  private static TransferManager INSTANCE = new TransferManager();
  private Logger2 log = Logger2.getInstance("Misc." + getClass().getSimpleName());
  private final List listeners = new LinkedList();
  /**
   * LinkedHashMap keeps insertion order, so snapshots and queue listings come back in the order
   * items were added.
   */
  private final Map transfers = new LinkedHashMap();
  /**
   * Maps a directory path to the single observer watching files in it.
   */
  private final Map watchers = new HashMap();
  private Handler handler = new Handler(this);

  private TransferManager()
  {
    // Message code 8 is the only code handleMessage reacts to; any other code returns false.
    ConnectivityMonitor.getInstance().addHandler(this.handler, 8);
    this.log.info("Creating File Transfer Manager!");
  }

  public static TransferManager getInstance()
  {
    return INSTANCE;
  }

  /**
   * Called from addTransfer while the transfers lock is already held, so listeners run with both
   * locks taken.
   */
  private void notifyTransferStarted(TransferItem transferItem)
  {
    synchronized (this.listeners)
    {
      Iterator localIterator = this.listeners.iterator();
      while (localIterator.hasNext())
        ((TransferListener)localIterator.next()).onTransferStarted(transferItem);
    }
  }

  public final TransferItem getTransfer(String paramString)
  {
    synchronized (this.transfers)
    {
      TransferItem localTransferItem = (TransferItem)this.transfers.get(paramString);
      return localTransferItem;
    }
  }

  public final void pauseAllExcept(long paramLong)
  {
    synchronized (this.transfers)
    {
      Iterator localIterator = this.transfers.values().iterator();
      while (localIterator.hasNext())
      {
        TransferItem localTransferItem = (TransferItem)localIterator.next();
        // Items already transferred and the item whose key equals paramLong are left as they are;
        // every other item is marked paused.
        if ((!localTransferItem.isTransferred()) && (localTransferItem.getKey() != paramLong))
          localTransferItem.markPaused();
      }
    }
  }

  public final void removeTransfer(TransferItem paramTransferItem)
  {
    synchronized (this.transfers)
    {
      this.log.info("Removing from download list : " + paramTransferItem);
      // Listeners are notified with whatever the map held under the item's cache key.
      TransferItem localTransferItem = (TransferItem)this.transfers.remove(paramTransferItem.getCacheKey());
      notifyTransferFinished(localTransferItem);
      try
      {
        // The observer is looked up by the absolute path of the item's parent directory, and only
        // the item's name is dropped from it. An IOException here is logged at debug level, and
        // the item stays removed from the map.
        FileChangeObserver localFileChangeObserver = (FileChangeObserver)this.watchers.get(paramTransferItem.getLocalFile().getParentFile().getAbsolutePath());
        if (localFileChangeObserver != null)
          localFileChangeObserver.unwatch(paramTransferItem.getName());
      }
      catch (IOException localIOException)
      {
        this.log.debug("watcher might not be removed for file");
      }
    }
  }

  public final void addListener(TransferListener paramTransferListener)
  {
    synchronized (this.listeners)
    {
      this.listeners.add(paramTransferListener);
      return;
    }
  }

  public final void notifyFileChanged(String paramString1, String paramString2)
  {
    synchronized (this.watchers)
    {
      // Drops paramString2 from the observer registered under paramString1; a path with no
      // observer is a no-op.
      FileChangeObserver localFileChangeObserver = (FileChangeObserver)this.watchers.get(paramString1);
      if (localFileChangeObserver != null)
        localFileChangeObserver.unwatch(paramString2);
      return;
    }
  }

  public final void watchFile(String paramString1, String paramString2, String paramString3)
  {
    synchronized (this.watchers)
    {
      // The first watch under a path creates and starts an observer, and later calls under the
      // same path add to that observer instead of starting another.
      if (!this.watchers.containsKey(paramString3))
      {
        // 1728 = MOVED_FROM | MOVED_TO | DELETE | DELETE_SELF
        FileChangeObserver localFileChangeObserver2 = new FileChangeObserver(paramString3, 1728);
        localFileChangeObserver2.watch(paramString1, paramString2);
        this.watchers.put(paramString3, localFileChangeObserver2);
        localFileChangeObserver2.startWatching();
      }
      else
      {
        ((FileChangeObserver)this.watchers.get(paramString3)).watch(paramString1, paramString2);
      }
    }
  }

  public final List getTransfers()
  {
    synchronized (this.transfers)
    {
      // Returns a fixed-size snapshot copied under the lock, so later map changes do not show up
      // in it, and add or remove on it throws UnsupportedOperationException.
      List localList = Arrays.asList(this.transfers.values().toArray());
      return localList;
    }
  }

  public final List getQueuedTransfers(long paramLong)
  {
    ArrayList localArrayList = new ArrayList();
    synchronized (this.transfers)
    {
      Iterator localIterator = this.transfers.values().iterator();
      while (localIterator.hasNext())
      {
        TransferItem localTransferItem = (TransferItem)localIterator.next();
        // Lists downloadable items other than the one keyed paramLong, in a new list the caller
        // may modify.
        if ((localTransferItem.isDownloadable()) && (localTransferItem.getKey() != paramLong))
          localArrayList.add(localTransferItem);
      }
    }
    return localArrayList;
  }

  public final void removeFromQueue(TransferItem paramTransferItem)
  {
    synchronized (this.transfers)
    {
      this.log.info("Removing from queue : " + paramTransferItem);
      // Unlike removeTransfer, this sends no finish event and leaves the file watchers alone.
      this.transfers.remove(paramTransferItem.getCacheKey());
      return;
    }
  }

  public final void addListenerIfAbsent(TransferListener paramTransferListener)
  {
    synchronized (this.listeners)
    {
      if (!this.listeners.contains(paramTransferListener))
        this.listeners.add(paramTransferListener);
    }
  }

  public final void cancelTransfer(String paramString)
  {
    // The item is removed, and listeners are told it finished, before it is marked queued.
    TransferItem localTransferItem = getTransfer(paramString);
    if (localTransferItem != null)
    {
      removeTransfer(localTransferItem);
      localTransferItem.markQueued();
    }
  }

  public final void clearTransfers()
  {
    synchronized (this.transfers)
    {
      // Drops every item without notifying listeners or touching the watchers.
      this.transfers.clear();
      return;
    }
  }

  public final void unwatchFile(String paramString)
  {
    synchronized (this.watchers)
    {
      FileChangeObserver localFileChangeObserver = (FileChangeObserver)this.watchers.get(paramString);
      if (localFileChangeObserver != null)
        localFileChangeObserver.stopWatching();
      // The observer is stopped before its entry is removed; removing an absent path is harmless.
      this.watchers.remove(paramString);
      return;
    }
  }

  public final void removeListener(TransferListener paramTransferListener)
  {
    synchronized (this.listeners)
    {
      this.listeners.remove(paramTransferListener);
      return;
    }
  }

  public final boolean containsTransfer(TransferItem paramTransferItem)
  {
    synchronized (this.transfers)
    {
      // Membership is by cache key, so a different object with the same cache key counts as
      // contained.
      boolean bool = this.transfers.containsKey(paramTransferItem.getCacheKey());
      return bool;
    }
  }

  public final void resetListeners()
  {
    synchronized (this.listeners)
    {
      // The application and its progress listener become the only listeners.
      this.listeners.clear();
      this.listeners.add(GalririxApplication.getInstance());
      // addListener takes the listeners lock again; Java monitors are reentrant, so this nested
      // call does not block.
      addListener(GalririxApplication.getInstance().getProgressListener());
      return;
    }
  }

  public final void addTransfer(TransferItem paramTransferItem)
  {
    synchronized (this.transfers)
    {
      this.log.info("Adding to transfer list: " + paramTransferItem.getKey() + ". Is download : " + paramTransferItem.isDownloading());
      String str = paramTransferItem.getCacheKey();
      // A second item with a cache key that is already registered is ignored and triggers no start
      // event.
      if (!this.transfers.containsKey(str))
      {
        this.transfers.put(paramTransferItem.getCacheKey(), paramTransferItem);
        notifyTransferStarted(paramTransferItem);
      }
    }
  }

  public final void pauseAll()
  {
    synchronized (this.transfers)
    {
      Iterator localIterator = this.transfers.values().iterator();
      while (localIterator.hasNext())
      {
        TransferItem localTransferItem = (TransferItem)localIterator.next();
        if (!localTransferItem.isTransferred())
          localTransferItem.markPaused();
      }
    }
  }

  public final void notifyTransferProgress(TransferItem paramTransferItem)
  {
    synchronized (this.listeners)
    {
      // Progress is reported only for items currently in the map; containsValue compares with
      // equals and scans every entry.
      if (this.transfers.containsValue(paramTransferItem))
      {
        Iterator localIterator = this.listeners.iterator();
        while (localIterator.hasNext())
          ((TransferListener)localIterator.next()).onTransferProgress(paramTransferItem);
      }
    }
  }

  public final int countActive()
  {
    synchronized (this.transfers)
    {
      Iterator localIterator = this.transfers.values().iterator();
      int i = 0;
      while (localIterator.hasNext())
      {
        TransferItem localTransferItem = (TransferItem)localIterator.next();
        // Counts items that are downloading or uploading, whatever their transferred state.
        if ((localTransferItem.isDownloading()) || (localTransferItem.isUploading()))
          i++;
      }
      return i;
    }
  }

  public final void notifyTransferFinished(TransferItem paramTransferItem)
  {
    synchronized (this.listeners)
    {
      Iterator localIterator = this.listeners.iterator();
      while (localIterator.hasNext())
        ((TransferListener)localIterator.next()).onTransferFinished(paramTransferItem);
    }
  }

  public final boolean isDownloading(TransferItem paramTransferItem)
  {
    synchronized (this.transfers)
    {
      TransferItem localTransferItem = (TransferItem)this.transfers.get(paramTransferItem.getCacheKey());
      // True only when the registered entry for the cache key, which need not be the passed
      // object, is downloading and not yet transferred.
      boolean bool = (localTransferItem != null) && (localTransferItem.isDownloading()) && (!localTransferItem.isTransferred());
      return bool;
    }
  }

  public final long remainingBytes(TransferItem paramTransferItem)
  {
    synchronized (this.transfers)
    {
      Iterator localIterator = this.transfers.values().iterator();
      long l = 0L;
      while (localIterator.hasNext())
      {
        TransferItem localTransferItem = (TransferItem)localIterator.next();
        // Example: asked about item A, with two other active downloadable items of size 1000 with
        // 400 bytes done and size 500 with none done, the result is 600 + 500 = 1100. Items
        // sharing A's key are excluded.
        if ((paramTransferItem.getKey() != localTransferItem.getKey()) && ((localTransferItem.isDownloading()) || (localTransferItem.isUploading())) && (localTransferItem.isDownloadable()))
          l += localTransferItem.getSize() - localTransferItem.getTransferredBytes();
      }
      return l;
    }
  }

  @Override
  public final synchronized boolean handleMessage(Message paramMessage)
  {
    boolean bool;
    switch (paramMessage.what)
    {
    case 8:
      // Only the CONNECTED state wakes the transfers, but the message is reported as handled for
      // every state.
      switch (ConnectivityMonitor.getInstance().state)
      {
      case CONNECTED:
        synchronized (this.transfers)
        {
          Iterator localIterator = this.transfers.values().iterator();
          while (localIterator.hasNext())
            ((TransferItem)localIterator.next()).wakeWaiters();
        }
        break;
      default:
        break;
      }
      bool = true;
      break;
    default:
      bool = false;
      break;
    }
    return bool;
  }
}
