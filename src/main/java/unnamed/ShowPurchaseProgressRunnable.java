/*
 * Switches the purchase screen to its loading state: the web view and error message are hidden and
 * the web view progress indicator is shown.
 */
package unnamed;

import com.galririx.ui.activities.PurchaseActivity;

public final class ShowPurchaseProgressRunnable
    implements Runnable
{
    final PurchaseActivity activity;

    public ShowPurchaseProgressRunnable(PurchaseActivity activity1)
    {
        activity = activity1;
    }

    public final void run()
    {
        activity.mWebView.setVisibility(8);
        activity.mErrorMessage.setVisibility(8);
        activity.mWebviewProgress.setVisibility(0);
    }
}
