/*
 * Runnable that closes the shared TaskProgressDialog instance through its static dismissInstance
 * call, independent of the activity it stores.
 */
package unnamed;

import com.galririx.ui.activities.BaseActivity;

public final class HideProgressRunnable
  implements Runnable
{
  final BaseActivity activity;
  
  public HideProgressRunnable(BaseActivity paramBaseActivity) {
    this.activity = paramBaseActivity;
  }
  
  public final void run() {
    TaskProgressDialog.dismissInstance();
  }
}
