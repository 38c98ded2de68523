/*
 * Key listener for the music loading dialog that consumes only the first press of the search key;
 * repeats and all other keys return false and get the default handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ProgressDialogKeyListener implements DialogInterface.OnKeyListener
{
    final MusicResourceLoadTask task;
    
    ProgressDialogKeyListener(MusicResourceLoadTask task)
    {
        this.task = task;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
    }
}
