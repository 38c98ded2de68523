/*
 * Connection status; UNKNOWN until a connectivity broadcast sets another value.
 */
package unnamed;

public enum ConnectionState {
    UNKNOWN,
    CONNECTED,
    NOT_CONNECTED
}
