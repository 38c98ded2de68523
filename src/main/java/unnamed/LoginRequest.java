/*
 * Sends a login request with the email and the password passed through ByteFormatter.encode, plus
 * client ID and signature, and expects an AccountResponse. Priority is set to 1.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public final class LoginRequest extends PdsRequest {
	private String email;
	private String password;

	public LoginRequest(String email, String password) {
		Logger2.getInstance("Misc." + getClass().getSimpleName());
		mPriority = 1;
		this.email = email;
		this.password = password;
	}

	@Override
	public final String getUrlPath() {
		return "https://api.homecloud.example/login";
	}

	@Override
	public final void prepare() {
		Map params = new TreeMap();
		params.put("email", email);
		params.put("pass", ByteFormatter.encode(password));
		params.put("cid", "Android-1.0");
		// sig is computed over the sorted map before it is added, so it covers email, pass and
		// cid.
		params.put("sig", buildSignedQuery(params));

		requestBody = buildQueryString(params).getBytes();
	}

	@Override
	public final Response getResponse() {
		if (mResponse == null) {
			mResponse = new AccountResponse();
		}

		return (AccountResponse) mResponse;
	}
}
