/*
 * Switches WebpageViewerActivity to its error state: the web view and progress view are removed
 * from layout with GONE and only the error message stays visible. It changes views, so it belongs
 * on the UI thread.
 */
package unnamed;

import android.view.View;

import com.galririx.ui.activities.WebpageViewerActivity;

public final class ShowErrorMessageRunnable implements Runnable {

    final WebpageViewerActivity activity;

    public ShowErrorMessageRunnable(WebpageViewerActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.mWebView.setVisibility(View.GONE);
        activity.mErrorMessage.setVisibility(View.VISIBLE);
        activity.mWebviewProgress.setVisibility(View.GONE);
    }

}
