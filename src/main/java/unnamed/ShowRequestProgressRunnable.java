/*
 * Shows a blocking progress dialog tied to a PdsRequest. It builds and shows a dialog, so run must
 * be called on the UI thread.
 */
package unnamed;

import com.galririx.ui.activities.BaseActivity;

public final class ShowRequestProgressRunnable
  implements Runnable
{
  final BaseActivity activity;
  final BaseActivity baseActivityInstance;
  final PdsRequest request;
  final int messageResourceId;
  
  public ShowRequestProgressRunnable(BaseActivity paramBaseActivity1, BaseActivity paramBaseActivity2, PdsRequest paramPdsRequest, int paramInt)
  {
    this.activity = paramBaseActivity1;
    this.baseActivityInstance = paramBaseActivity2;
    this.request = paramPdsRequest;
    this.messageResourceId = paramInt;
  }
  
  /**
   * The dialog comes from baseActivityInstance, its text from activity's resources. It can be
   * neither cancelled nor closed by an outside touch, so code must dismiss it, for example through
   * HideProgressRunnable.
   */
  public final void run()
  {
    TaskProgressDialog localTaskProgressDialog = TaskProgressDialog.getInstance(this.baseActivityInstance);
    // The request is attached before the message is set and the dialog shown, so the dialog is
    // linked to its task from the start.
    localTaskProgressDialog.setTask(this.request);
    // messageResourceId must name a string resource, or getString throws
    // Resources.NotFoundException before the dialog appears.
    localTaskProgressDialog.setMessage(this.activity.getString(this.messageResourceId));
    localTaskProgressDialog.setCancelable(false);
    localTaskProgressDialog.setCanceledOnTouchOutside(false);
    // Shown last, after the task, text and both cancel flags are set, so it never appears half
    // configured.
    localTaskProgressDialog.show();
  }
}
