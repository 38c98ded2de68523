/*
 * Handles the result of an async photo upload. Progress is passed to the application; a response
 * with a "src" field notifies media listeners, while a JSON or request error notifies album
 * listeners and logs the failure through the owner's logger.
 */
package unnamed;

import com.galririx.state.GalririxApplication;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadCallback extends BaseRequestListener {

    private FacebookShare owner;
    public UploadCallback(FacebookShare owner) {
	this.owner = owner;
    }

    @Override
    public final void onProgress(long currentBytes, long totalBytes) {
	GalririxApplication.getInstance().sendUploadProgress(currentBytes, totalBytes);
    }

    @Override
    public final void onComplete(String response) {
	try {
	    owner.log.warn("Facebook-Example", "Response: " + response);
	    JSONObject json = RequestUtil.parseResponse(response);
	    // getString throws JSONException when "src" is absent, so a parsed response without it is
	    // treated as a failure.
	    String src = json.getString("src");
	    owner.log.warn("Facebook-Example", "src: " + src);
	    GalririxApplication.getInstance().notifyMediaChanged();
	} catch (JSONException e) {
	    GalririxApplication.getInstance().notifyAlbumsChanged();
	    owner.log.error("[Facebook-MediaHub] JSON Error in response");
	} catch (RequestException e) {
	    GalririxApplication.getInstance().notifyAlbumsChanged();
	    owner.log.error("[Facebook-MediaHub] Facebook Error: " + e.getMessage());
	}
    }
}
