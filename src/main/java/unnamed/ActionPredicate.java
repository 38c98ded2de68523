/*
 * Decides whether a transfer item allows a given action, for use as a filter predicate. The action
 * chosen at construction picks which state checks canApply runs, and each check first requires the
 * item to still be registered with the TransferManager singleton.
 */
package unnamed;

import com.android.internal.util.Predicate;

public final class ActionPredicate
  implements Predicate
{
  private TransferAction action;

  public ActionPredicate(TransferAction paramTransferAction)
  {
    this.action = paramTransferAction;
  }

  public final boolean canApply(TransferItem paramTransferItem)
  {
    boolean bool = false;
    // A null item, or an action with no matching case, yields false.
    if (paramTransferItem != null)
    {
      switch (this.action)
      {
      case CAN_BE_PAUSED:
        if ((TransferManager.getInstance().containsTransfer(paramTransferItem)) && (!paramTransferItem.isPaused()) && (!paramTransferItem.isTransferred()) && (!paramTransferItem.isTimedOut()))
          bool = true;
        break;
      case CAN_BE_RESUMED:
        if ((TransferManager.getInstance().containsTransfer(paramTransferItem)) && ((paramTransferItem.isPaused()) || (paramTransferItem.isTimedOut())))
          bool = true;
        break;
      case CAN_BE_CANCELED:
        if ((TransferManager.getInstance().containsTransfer(paramTransferItem)) && (!paramTransferItem.isFinished()) && (!paramTransferItem.isTransferred()))
          bool = true;
        break;
      case CAN_BE_REMOVED:
        if ((TransferManager.getInstance().containsTransfer(paramTransferItem)) && (paramTransferItem.isTransferred()))
          bool = true;
        break;
      default:
        break;
      }
    }
    return bool;
  }

  @Override
  public final boolean apply(Object paramObject)
  {
    // Any argument that is not a TransferItem fails the cast with ClassCastException, while null
    // passes the cast and returns false.
    return canApply((TransferItem)paramObject);
  }
}
