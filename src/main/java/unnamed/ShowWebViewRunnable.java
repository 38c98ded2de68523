/*
 * Puts WebpageViewerActivity into its loaded state, the counterpart of the error and progress
 * runnables: only the web view is visible, and the error message and progress view are GONE.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.WebpageViewerActivity;

public final class ShowWebViewRunnable implements Runnable {

    final WebpageViewerActivity activity;

    public ShowWebViewRunnable(WebpageViewerActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.mWebView.setVisibility(View.VISIBLE);
        activity.mErrorMessage.setVisibility(View.GONE);
        activity.mWebviewProgress.setVisibility(View.GONE);
    }

}
