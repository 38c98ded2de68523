/*
 * Runnable that refreshes its activity's status bar and then its title each time it runs.
 */
package unnamed;

import com.galririx.ui.activities.BaseActivity;

public final class RefreshStatusRunnable
  implements Runnable
{
  final BaseActivity activity;
  
  public RefreshStatusRunnable(BaseActivity paramBaseActivity) {
    this.activity = paramBaseActivity;
  }
  
  public final void run() {
    this.activity.updateStatusBar();
    this.activity.updateTitle();
  }
}
