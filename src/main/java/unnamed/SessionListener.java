/*
 * Keeps the "facebook-session" preferences in step with the session and notifies the application
 * of each event. Logout clears all stored keys; a successful auth saves the token and expiry that
 * FacebookShare.getInstance restores, then uploads any pending item; a failed auth only sends a
 * notification.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.galririx.state.GalririxApplication;

final class SessionListener implements LogoutListener, AuthListener {

	private FacebookShare owner;

	SessionListener(FacebookShare owner) {
		this.owner = owner;
	}

	@Override
	public final void onLogout() {
		SharedPreferences prefs = GalririxApplication.getInstance().getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// clear removes every key in this preferences file, so the next getInstance restores a
		// null token and 0 expiry.
		editor.clear();
		editor.commit();
		GalririxApplication.getInstance().notifyQueueChanged();
	}

	@Override
	public final void onAuthFail(String error) {
		GalririxApplication.getInstance().notifyPlaylistChanged();
	}

	@Override
	public final void onAuthSucceed() {
		final FacebookSession savedSession = owner.session;
		SharedPreferences prefs = GalririxApplication.getInstance().getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("access_token", savedSession.getAccessToken());
		editor.putLong("expires_in", savedSession.getAccessExpires());
		editor.commit();
		GalririxApplication.getInstance().notifyThumbnailsReady();
		// The pending item is uploaded and then cleared, so the upload waiting on this login is
		// sent once.
		if (owner.pendingUpload != null) {
			owner.uploadPhoto(owner.pendingUpload);
			owner.pendingUpload = null;
		}
	}
}
