/*
 * Shows the purchase web view and hides the error message and the progress indicator; it changes
 * view visibility, so it has to run on the UI thread.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.PurchaseActivity;

public final class PurchaseViewsUpdater implements Runnable
{
    final PurchaseActivity activity;
    
    public PurchaseViewsUpdater(PurchaseActivity activity)
    {
        this.activity = activity;
    }

    public final void run()
    {
        activity.mWebView.setVisibility(View.VISIBLE);
        activity.mErrorMessage.setVisibility(View.GONE);
        activity.mWebviewProgress.setVisibility(View.GONE);
    }
}
