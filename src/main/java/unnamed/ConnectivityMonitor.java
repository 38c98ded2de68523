/*
 * Holds one shared monitor that registers a ConnectivityReceiver for connectivity-change
 * broadcasts and stores what that receiver writes: the state, the two latest NetworkInfo values
 * and the Handlers to notify. The receiver acts only while registered is true, so broadcasts count
 * only between register and unregister. unregister also drops the Context and both NetworkInfo
 * values.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public final class ConnectivityMonitor {
    private static ConnectivityMonitor instance = null;
    Logger2 log;
    boolean registered;
    /**
     * Keys are Handlers and values their Integer message codes; adding the same Handler again
     * replaces its code.
     */
    Map handlers;
    public ConnectionState state;
    public NetworkInfo networkInfo;
    NetworkInfo otherNetworkInfo;
    private Context context;
    private ConnectivityReceiver receiver;

    private ConnectivityMonitor() {
        this.log = Logger2.getInstance("Misc." + this.getClass().getSimpleName());
        this.handlers = new HashMap();
        this.state = ConnectionState.UNKNOWN;
        this.receiver = new ConnectivityReceiver(this, (byte) 0);
        instance = this;
    }

    public static ConnectivityMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectivityMonitor();
        }

        return instance;
    }

    public final synchronized void register(Context context) {

        // The flag keeps a second call from registering the same receiver twice on the Context.
        if (!this.registered) {
            this.context = context;
            IntentFilter filter = new IntentFilter();

            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.context.registerReceiver(this.receiver, filter);
            this.registered = true;
        }
    }

    public final void removeHandler(Handler h) {

        this.handlers.remove(h);
    }

    // every handler is notified with the message code passed in
    public final void addHandler(Handler h, int what) {

        this.handlers.put(h, what);
    }

    public final synchronized void unregister() {

        if (this.registered) {
            this.context.unregisterReceiver(this.receiver);
            this.context = null;
            this.networkInfo = null;
            this.otherNetworkInfo = null;
            this.registered = false;
        }
    }
}
