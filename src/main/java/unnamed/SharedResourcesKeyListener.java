/*
 * Key listener for SharedResourcesLoadTask's loading dialog: it returns true, consuming the event,
 * only for the first press of key code 84; other keys and repeated presses return false.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SharedResourcesKeyListener
  implements DialogInterface.OnKeyListener
{
  final SharedResourcesLoadTask task;
  
  SharedResourcesKeyListener(SharedResourcesLoadTask paramSharedResourcesLoadTask) {
    this.task = paramSharedResourcesLoadTask;
  }
  
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    return (paramInt == 84) && (paramKeyEvent.getRepeatCount() == 0);
  }
}
