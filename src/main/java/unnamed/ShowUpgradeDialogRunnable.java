/*
 * Builds and shows an upgrade prompt on baseActivityInstance, taking the button labels from the
 * first activity's strings. The positive button goes to PurchaseClickListener and the negative one
 * to CancelClickListener, and both read this runnable's fields.
 */
package unnamed;

import android.app.AlertDialog;

import com.galririx.R;
import com.galririx.ui.activities.BaseActivity;

public final class ShowUpgradeDialogRunnable
  implements Runnable
{
  final BaseActivity activity;
  final BaseActivity baseActivityInstance;
  final String message;
  final int upgradeStringId;
  
  public ShowUpgradeDialogRunnable(BaseActivity paramBaseActivity1, BaseActivity paramBaseActivity2, String paramString, int paramInt)
  {
    this.activity = paramBaseActivity1;
    this.baseActivityInstance = paramBaseActivity2;
    this.message = paramString;
    this.upgradeStringId = paramInt;
  }
  
  public final void run() { AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.baseActivityInstance);
    // setCancelable(false) stops the back key from closing the prompt, so it ends only through one
    // of its two buttons.
    localBuilder.setMessage(this.message).setCancelable(false).setPositiveButton(this.activity.getString(this.upgradeStringId), new PurchaseClickListener(this)).setNegativeButton(this.activity.getString(R.string.no_thanks), new CancelClickListener(this));
    
    localBuilder.show();
  }
}
