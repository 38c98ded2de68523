/*
 * Request listener for the profile reply: on completion it parses the JSON and stores the name in
 * preferences, and it only logs parse failures through the owner's logger.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to the "me" request made after a Facebook sign-in: the user's name is kept as
 * the Facebook user name shown on the share screen.
 */
public final class MeCallback extends BaseRequestListener {

    private FacebookShare owner;
    public MeCallback(FacebookShare owner) {
	this.owner = owner;
    }

    /**
     * Progress is not used for this request.
     */
    @Override
    public final void onProgress(long currentBytes, long totalBytes) {
    }

    @Override
    public final void onComplete(String response) {
	try {
	    JSONObject json = RequestUtil.parseResponse(response);
	    // getString throws when name is absent, so nothing is stored in that case.
	    AppPreferences.setFacebookUsername(json.getString("name"));
	} catch (JSONException e) {
	    owner.log.error("[Facebook-MediaHub] JSON Error in response");
	} catch (RequestException e) {
	    owner.log.error("[Facebook-MediaHub] Facebook Error: " + e.getMessage());
	}
    }
}
