/*
 * Declares one hook, clearBeforeLogout, through which implementers drop their state.
 */
package unnamed;

public interface LogoutClearable
{
    void clearBeforeLogout();
}
