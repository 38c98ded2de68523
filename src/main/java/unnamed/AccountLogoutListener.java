/*
 * Single-method callback that a caller implements to react to a logout.
 */
package unnamed;

/**
 * Gets one notification when a logout happens; onLogout takes no arguments.
 */
public interface AccountLogoutListener
{

    void onLogout();
}
