/*
 * Stand-in for the Facebook Android SDK's session (com.facebook.android.Facebook, here unnamed.FacebookSession):
 * sign-in, the session token and the Graph/REST calls. Nothing reaches Facebook. authorize signs the user in
 * at once with a local token, logout signs out, "me" answers the local user, and a photo upload
 * ("photos.upload") is kept as a local record and answered with the photo's own file address.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class FacebookSession {

	private final String appId;
	private String accessToken;
	/** 0 means the token does not expire. */
	private long accessExpires;
	private final List uploads = new ArrayList();

	public FacebookSession(String appId) {
		this.appId = appId;
	}

	public synchronized void setAccessToken(String token) {
		accessToken = token;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized void setAccessExpires(long time) {
		accessExpires = time;
	}

	public synchronized long getAccessExpires() {
		return accessExpires;
	}

	public synchronized boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Signs in at once and tells the listener, on the calling thread, as the SDK's dialog would.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		synchronized (this) {
			accessToken = "local-" + appId + "-" + System.currentTimeMillis();
			accessExpires = 0;
		}
		Bundle values = new Bundle();
		values.putString("access_token", getAccessToken());
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	/** The sign-in has already finished in authorize. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String logout(Context context) throws IOException {
		synchronized (this) {
			accessToken = null;
			accessExpires = 0;
		}
		return "true";
	}

	public String request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener)
			throws FileNotFoundException, MalformedURLException, IOException {
		try {
			JSONObject reply = new JSONObject();
			if (!isSessionValid()) {
				reply.put("error_code", "190");
				reply.put("error_msg", "not signed in");
			} else if ("me".equals(graphPath)) {
				reply.put("id", "1");
				reply.put("name", "Local User");
			} else if ("photos.upload".equals(parameters.getString("method"))) {
				Object photo = parameters.get("filename");
				synchronized (this) {
					uploads.add(new Object[] { String.valueOf(photo), parameters.getString("caption") });
					reply.put("pid", String.valueOf(uploads.size()));
				}
				reply.put("src", String.valueOf(photo));
			} else {
				reply.put("error_code", "100");
				reply.put("error_msg", "unsupported request");
			}
			return reply.toString();
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

	/** The photos uploaded so far, oldest first, each { photo's file address, caption }. */
	public synchronized List getUploads() {
		return new ArrayList(uploads);
	}

	/** Nothing is held open. */
	public void release() {
	}
}
