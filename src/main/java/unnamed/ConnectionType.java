/*
 * Connection states for a server link, with a test that tells connected states apart from offline
 * or still-discovering ones.
 */
package unnamed;

import java.io.Serializable;

public enum ConnectionType implements Serializable
{
    /**
     * Connection status.
     */
    None, Local, External, Relay, Discovering;

    public final boolean isConnected()
    {
        return (this.equals(Local) || this.equals(External) || this
                .equals(Relay));
    }
}
