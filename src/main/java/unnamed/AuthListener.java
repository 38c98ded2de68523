/*
 * Two outcomes: success with no data, or failure with an error string.
 */
package unnamed;

/**
 * Told by SessionEvents how a Facebook sign-in ended.
 */
public interface AuthListener {

	public void onAuthSucceed();

	public void onAuthFail(String error);
}
