package unnamed;

/**
 * Run on the UI thread by SharedResourcesLoadTask before its folder request; it replaces the
 * task's loading dialog with the activity's shared-resource dialog.
 */
final class SharedResDialogRunnable
  implements Runnable
{
  final SharedResourcesLoadTask task;
  
  SharedResDialogRunnable(SharedResourcesLoadTask paramSharedResourcesLoadTask) {
    this.task = paramSharedResourcesLoadTask;
  }
  
  public final void run()
  {
    if (this.task.mDialog.isShowing()) {
      this.task.mDialog.dismiss();
    }
    this.task.activity.startSharedResDialog();
  }
}
