/*
 * Click handler for the decline button of the upgrade dialog that ShowUpgradeDialogRunnable
 * builds; whichever button index arrives, it only cancels the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final ShowUpgradeDialogRunnable runnable;
  
  CancelClickListener(ShowUpgradeDialogRunnable paramShowUpgradeDialogRunnable) {
    this.runnable = paramShowUpgradeDialogRunnable;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
