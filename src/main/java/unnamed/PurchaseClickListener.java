/*
 * Handles the upgrade dialog's positive button: a click asks the runnable's first activity to
 * start the purchase flow for its second, baseActivityInstance.
 */
package unnamed;

import android.content.DialogInterface;

final class PurchaseClickListener
  implements DialogInterface.OnClickListener
{
  final ShowUpgradeDialogRunnable runnable;
  
  PurchaseClickListener(ShowUpgradeDialogRunnable paramShowUpgradeDialogRunnable) {
    this.runnable = paramShowUpgradeDialogRunnable;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.runnable.activity.startPurchaseActivity(this.runnable.baseActivityInstance);
  }
}
