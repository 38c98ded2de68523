/*
 * Web view client for the purchase screen that, when a page finishes or fails to load, runs the
 * Runnable returned by activity.showPage() or activity.showError() on the UI thread.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galririx.ui.activities.PurchaseActivity;

public final class PurchaseWebViewClient extends WebViewClient
{
    final PurchaseActivity activity;

    public PurchaseWebViewClient(PurchaseActivity activity)
    {
        this.activity = activity;
    }

    public final void onPageFinished(WebView view, String url)
    {
        // showPage() itself runs on the callback's thread; only the Runnable it returns is moved
        // to the UI thread.
        activity.runOnUiThread(activity.showPage());
    }
    
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        activity.runOnUiThread(activity.showError());
    }
}
