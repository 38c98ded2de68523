package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galririx.ui.activities.WebpageViewerActivity;

/**
 * This class is the WebView client used by the activity to get notifications about the page
 * loading progress.
 */
public final class WebpageViewClient extends WebViewClient {

    final WebpageViewerActivity activity;

    public WebpageViewClient(WebpageViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * showPage and showError return Runnables. runOnUiThread runs them at once when already on the
     * UI thread, and otherwise posts them.
     */
    public final void onPageFinished(WebView wView, String url) {
        activity.runOnUiThread(activity.showPage());
    }

    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.runOnUiThread(activity.showError());
    }

}
