/*
 * Puts WebpageViewerActivity into its loading state: the web view and error message are GONE and
 * only the progress view shows. It changes views, so it belongs on the UI thread.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.WebpageViewerActivity;

public final class ShowWebProgressRunnable implements Runnable {

    final WebpageViewerActivity activity;

    public ShowWebProgressRunnable(WebpageViewerActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.mWebView.setVisibility(View.GONE);
        activity.mErrorMessage.setVisibility(View.GONE);
        activity.mWebviewProgress.setVisibility(View.VISIBLE);
    }

}
