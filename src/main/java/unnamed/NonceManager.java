/*
 * Guards billing replies. generateNonce records a random value to send with a purchase-information
 * request, and parsePurchases accepts the reply only while its nonce is still recorded, then
 * removes it. Signatures are checked with RSA and SHA-1 against the app's public key. Every nonce
 * method locks the same shared set, so billing callbacks on different threads see one state.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Keeps the nonces of the billing requests that ask for purchase information, and checks the
 * signed PURCHASE_STATE_CHANGED data the store answers with.
 */
public final class NonceManager {

	/**
	 * The store's base64 X.509 public key for this app. Only data signed with the matching private
	 * key counts as verified.
	 */
	private static final String PUBLIC_KEY = "YOUR_PLAY_PUBLIC_KEY";

	private static final SecureRandom random = new SecureRandom();
	/**
	 * Shared by all callers; every access synchronizes on the set itself.
	 */
	private static final HashSet knownNonces = new HashSet();

	public static long generateNonce() {
		// A 64-bit random value; if it repeats, it only re-adds an entry the set already holds.
		long nonce = random.nextLong();
		synchronized (knownNonces) {
			knownNonces.add(Long.valueOf(nonce));
		}
		return nonce;
	}

	public static void removeNonce(long nonce) {
		synchronized (knownNonces) {
			knownNonces.remove(Long.valueOf(nonce));
		}
	}

	private static boolean isNonceKnown(long nonce) {
		synchronized (knownNonces) {
			return knownNonces.contains(Long.valueOf(nonce));
		}
	}

	/**
	 * Returns the orders in the signed data, or null when the data is missing or malformed, the
	 * signature does not verify, or the nonce is not one of ours. Without a signature the orders
	 * are still read, but a PURCHASED order is only kept when the signature verified.
	 */
	public static ArrayList parsePurchases(String signedData, String signature) {
		if (signedData == null) {
			Log.e("PlayStoreBillingService", "signed data is null");
			return null;
		}
		boolean verified = false;
		// A null or empty signature skips the check, and verified stays false, which later drops
		// PURCHASED orders.
		if (!TextUtils.isEmpty(signature)) {
			verified = verify(signedData, signature);
			if (!verified) {
				Log.w("PlayStoreBillingService", "signature does not match data");
				return null;
			}
		}

		ArrayList purchases = new ArrayList();
		long nonce;
		try {
			JSONObject data = new JSONObject(signedData);
			// optLong gives 0 when the field is missing, so such data passes only if 0 was ever
			// generated.
			nonce = data.optLong("nonce");
			if (!isNonceKnown(nonce)) {
				Log.w("PlayStoreBillingService", "nonce not found: " + nonce);
				return null;
			}
			JSONArray orders = data.optJSONArray("orders");
			// A missing orders array yields an empty list, and the nonce is still consumed.
			int count = orders != null ? orders.length() : 0;
			for (int i = 0; i < count; i++) {
				JSONObject order = orders.getJSONObject(i);
				// getInt, getString and getLong throw on a missing field, so one incomplete order
				// makes the whole call return null.
				PurchaseState state = PurchaseState.fromIndex(order.getInt("purchaseState"));
				String itemId = order.getString("productId");
				long purchaseTime = order.getLong("purchaseTime");
				String orderId = order.optString("orderId", "");
				String notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
				String developerPayload = order.optString("developerPayload", null);
				String purchaseToken = order.optString("purchaseToken", null);

				if (state == PurchaseState.PURCHASED && !verified) {
					continue;
				}
				purchases.add(new PurchaseInfo(state, notificationId, itemId, orderId, purchaseTime, developerPayload, purchaseToken));
			}
		} catch (JSONException e) {
			Log.e("PlayStoreBillingService", "malformed signed data", e);
			return null;
		}
		// Reached only after a full parse; any early null return leaves the nonce recorded.
		removeNonce(nonce);
		return purchases;
	}

	private static boolean verify(String signedData, String signature) {
		try {
			// The key is decoded again on every call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform default charset, so the signed bytes must match that
			// encoding.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// A key or signature that does not decode verifies nothing.
			Log.e("PlayStoreBillingService", "signature check failed", e);
			return false;
		}
	}
}
