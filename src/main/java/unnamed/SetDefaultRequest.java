/*
 * Prepares a signed query-string body asking the server to make the given device the default, and
 * wraps the result in a ResourceHolderTask for that device, created once and reused.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request that makes the given server the user's default.
 */

public final class SetDefaultRequest extends PdsRequest {

	private HomeBaseServer device;

	/**
	 * Instantiates a new set default request.
	 */
        public SetDefaultRequest(HomeBaseServer device) {
		Logger2.getInstance("Misc." + getClass().getSimpleName());
                this.device = device;
                
	}

        @Override
        public final String getUrlPath() {
            return "https://api.mediahub.example/server/setdefault";

        }

	@Override
	public final void prepare() {
		Map<String, String> methodParams = new TreeMap<String, String>();


		String sid = AppPreferences.getSessionId();
		String uid = AppPreferences.getStoredUserId();

		// sid and uid are added only when both are non-empty; otherwise the request carries just
		// uuid and cid.
		if ( !TextUtils.isEmpty(sid) && !TextUtils.isEmpty(uid)) {
			methodParams.put("sid", AppPreferences.getSessionId());
			methodParams.put("uid", AppPreferences.getStoredUserId());
		}
		methodParams.put("uuid", device.getUuid());
		methodParams.put("cid", "Android-1.0");
		// The signature is computed over the sorted parameters before sig is added, so sig is not
		// part of its own input; the body then holds every parameter plus sig.
		String signature = buildSignedQuery( methodParams);
		methodParams.put("sig", signature);
		requestBody = buildQueryString(methodParams).getBytes();

	}

	@Override
	public final Response getResponse() {
	    if(mResponse == null)
		mResponse = new ResourceHolderTask(device);
	    return (ResourceHolderTask)mResponse;
	}
}
