/*
 * One-method listener interface for reacting to a completed Facebook sign-out.
 */
package unnamed;

/**
 * Told by SessionEvents when the Facebook session has been signed out.
 */
public interface LogoutListener {

	public void onLogout();
}
