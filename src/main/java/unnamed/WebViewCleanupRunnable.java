package unnamed;

import android.view.View;
import android.webkit.WebView;

import com.google.ads.AdRequest;

/**
 * Stops and destroys the web view of a failed ad, optionally stops and hides
 * the ad view, and reports the error to the listener.
 */
/*default*/ final class WebViewCleanupRunnable implements Runnable {
	/**
	 * The web view.
	 */
	private final WebView webView;
	/**
	 * The ad state.
	 */
	private final AdState state;
	/**
	 * The ad listener.
	 */
	private final AdListener listener;
	/**
	 * The error code;
	 */
	private final AdRequest.ErrorCode errorCode;
	/**
	 * Whether to stop ads from loading on failure.
	 */
	private final boolean hideOnFailure;

    /**
	 * Instantiates a new web view cleanup runnable.
	 *
	 * @param adHost
	 *            the ad host (unused)
	 * @param adLayout
	 *            the ad listener
	 * @param adView
	 *            the web view to clean up
	 * @param adWebView
	 *            the ad state
	 * @param errorCode
	 *            the error code to report
	 * @param hideOnFailure
	 *            whether to stop and hide the ad view
	 */
    public WebViewCleanupRunnable(AdHost adHost, AdListener adLayout, WebView adView, AdState adWebView, AdRequest.ErrorCode errorCode, boolean hideOnFailure) {

		this.listener = adLayout;
		this.webView = adView;
		this.state = adWebView;
		this.errorCode = errorCode;
		this.hideOnFailure = hideOnFailure;
	}

	@Override
	public final void run() {
		// Stop the old ad.
		webView.stopLoading();
		// The web view must not be touched after destroy(). The destroyed flag tells other users
		// of the state so.
		webView.destroy();
		state.destroyed = true;

		// Only when hideOnFailure is set: the whole ad view is also stopped and removed from
		// layout.
		if (hideOnFailure) {
			// Stop and hide the ad view.
			AdView adView = listener.getAdView();
			adView.stopLoading();
			adView.setVisibility(View.GONE);
		}

		// The listener is told last, so it sees the ad already destroyed and, if requested,
		// hidden.
		listener.onAdFailed(errorCode);
	}
}
