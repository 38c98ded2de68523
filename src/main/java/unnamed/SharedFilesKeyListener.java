/*
 * Key listener for the loading dialog of SharedFilesLoadTask; it consumes only the first press of
 * key code 84 and lets other keys and repeated presses through.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SharedFilesKeyListener
  implements DialogInterface.OnKeyListener
{
  final SharedFilesLoadTask task;
  
  SharedFilesKeyListener(SharedFilesLoadTask paramSharedFilesLoadTask) {
    this.task = paramSharedFilesLoadTask;
  }
  
  public final boolean onKey(DialogInterface paramDialogInterface, int paramInt, KeyEvent paramKeyEvent)
  {
    return (paramInt == 84) && (paramKeyEvent.getRepeatCount() == 0);
  }
}
