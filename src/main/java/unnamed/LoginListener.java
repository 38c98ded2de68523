/*
 * Turns the outcome of the login dialog started by FacebookShare.authorize into session events.
 * Cancel, error and exception each report a login error; completion requests the user's "me"
 * profile through the owner's runner, then reports login success.
 */
package unnamed;

import android.os.Bundle;

final class LoginListener implements DialogListener {

	private FacebookShare owner;

	LoginListener(FacebookShare owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel() {
		SessionEvents.onLoginError("Action Canceled");
	}

	@Override
	public final void onComplete(Bundle values) {
		FacebookAsyncRunner requestHelper = owner.requestHelper;
		MeCallback callback = new MeCallback(owner);
		requestHelper.executeAsync( "me", new Bundle(), "GET", callback, null);
		SessionEvents.onLoginSuccess();
	}

	@Override
	public final void onError(FacebookError e) {
		SessionEvents.onLoginError(e.getMessage());
	}

	@Override
	public final void onException(RequestException e) {
		SessionEvents.onLoginError(e.getMessage());
	}
}
