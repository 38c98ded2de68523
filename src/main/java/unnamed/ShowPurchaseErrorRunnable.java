/*
 * Switches the purchase screen to its error state: the web view and progress indicator are hidden
 * and the error message is shown (8 is View.GONE, 0 is View.VISIBLE).
 */
package unnamed;

import com.galririx.ui.activities.PurchaseActivity;

public final class ShowPurchaseErrorRunnable
    implements Runnable
{
    final PurchaseActivity activity;

    public ShowPurchaseErrorRunnable(PurchaseActivity activity1)
    {
        activity = activity1;
    }

    public final void run()
    {
        activity.mWebView.setVisibility(8);
        activity.mErrorMessage.setVisibility(0);
        activity.mWebviewProgress.setVisibility(8);
    }
}
