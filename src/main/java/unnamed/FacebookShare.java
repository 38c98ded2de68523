/*
 * Lazily creates one shared helper for posting photos, giving it a session, an async request
 * runner built on that session, and a listener for login and logout events. On first creation it
 * restores the saved access token and expiry from the private "facebook-session" preferences, so a
 * prior login can carry over. authorize starts a login only when the session is invalid, and
 * onActivityResult must be forwarded so that login can finish. pendingUpload holds an item that
 * SessionListener uploads once authentication succeeds.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.galririx.R;
import com.galririx.state.GalririxApplication;

import java.io.File;
import java.io.IOException;

public final class FacebookShare {

	private static final Object lock = null;

	private static FacebookShare instance;
	private static final String emptyString = null;
	FacebookSession session;
	private SessionListener authListener;
	FacebookAsyncRunner requestHelper;
	private boolean shareEnabled;

	private boolean initialized = false;
	TransferItem pendingUpload;

	private static String[] permissions = new String[] { "publish_stream" };

	Logger2 log = Logger2.getInstance("Misc." + this.getClass().getSimpleName());
	private static boolean requestedLogin = false;

	public static FacebookShare getInstance() {
		if (instance == null) {
			// The instance is built only on the first call; later calls return the same object
			// with its session and listener unchanged.
			instance = new FacebookShare();
			if (!instance.initialized) {
				instance.session = new FacebookSession(
						"YOUR_FACEBOOK_APP_ID");
				instance.requestHelper = new FacebookAsyncRunner(
						instance.session);
				instance.authListener = new SessionListener(instance);

                                final FacebookSession savedSession = instance.session;
				// These keys are the ones SessionListener.onAuthSucceed writes; a missing token
				// reads as null and a missing expiry as 0.
				final SharedPreferences prefs = GalririxApplication.getInstance()
						.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
				savedSession.setAccessToken(prefs.getString("access_token",
						null));
				savedSession.setAccessExpires(prefs.getLong("expires_in", 0));
				savedSession.isSessionValid();
                                
				// One listener object is registered for both event kinds, which works because
				// SessionListener implements both interfaces.
				SessionEvents.addLogoutListener((LogoutListener) instance.authListener);
				SessionEvents.addAuthListener((AuthListener) instance.authListener);
				instance.initialized = true;
			}
		}
		return instance;
	}

	/**
	 * Must be called from the hosting activity's result callback so the session can complete a
	 * login started by authorize.
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		session.authorizeCallback( requestCode, resultCode, data);
	}

	@SuppressWarnings("deprecation")
	public final void authorize(Activity appContext) {
		// With a valid session nothing happens; otherwise LoginListener receives the outcome and,
		// on success, fetches the user's profile.
		if (!session.isSessionValid()) {
			session.authorize(appContext, permissions, -1, new LoginListener(this));
		}

	}

	public final void uploadPhoto(TransferItem item) {
		uploadPhotoWithCaption(item, GalririxApplication.getInstance().getString(R.string.uploaded_using_galririx));	
	}


	public final void uploadPhotoWithCaption(TransferItem item, String caption) {
		// The photo is read from the item's large cache path; with no cached file, album listeners
		// are notified and no request is sent.
		final File file = new File(ThumbnailCache.getInstance()
				.getLargeCachePath(item));
		if (!file.exists()) {
			log.debug("File : "+file.getPath() + " does not exist");
			GalririxApplication.getInstance().notifyAlbumsChanged();
			return;
		}
		final Uri uri = Uri.fromFile(file);
		// A null or empty caption falls back to the same default string resource that uploadPhoto
		// passes.
		if (TextUtils.isEmpty(caption)) {
			caption = GalririxApplication.getInstance().getString(R.string.uploaded_using_galririx);
		}
		Bundle params = new Bundle();
		params.putString("method", "photos.upload");
		params.putString("caption", caption);
		params.putParcelable("filename", uri);
		// Progress and the final response go to UploadCallback, which reports back through this
		// object's logger.
		requestHelper.executeAsync( null, params, "POST", new UploadCallback(this), null);
	}

	/**
	 * @param shareEnabled the shareEnabled to set
	 */
	public final void setShareEnabled(boolean shareEnabled) {
		this.shareEnabled = shareEnabled;
	}
	
	public final void logout(Activity appContext) {
		// Only a valid session is logged out; an IOException is logged and the logout event is
		// then not fired, so saved preferences stay.
		if (session.isSessionValid()) {
			try {
				session.logout(appContext);
				SessionEvents.onLogout();
			} catch (IOException e) {
				log.error(e.getMessage());
			}

		}
	}

	/**
	 * SessionListener uploads this item and clears it after the next successful authentication.
	 */
	public final void setPendingUpload(TransferItem item) {
		this.pendingUpload = item;
	}

	public final boolean isAuthenticated() {
		return session.isSessionValid();
	}

	/**
	 * @return the shareEnabled
	 */
	public final boolean isShareEnabled() {
		return shareEnabled;
	}

	public final void release() {
		if (session != null) {
			session.release();
		}
	}
}
