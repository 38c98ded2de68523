/*
 * Turns connectivity-change broadcasts into a ConnectionState on the ConnectivityMonitor it was
 * built with, writing that monitor's fields directly. For an accepted broadcast it stores both
 * NetworkInfo extras, decides the state, logs it and messages every registered Handler with that
 * Handler's own code. Any other broadcast is only logged at debug level.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;

final class ConnectivityReceiver extends BroadcastReceiver {
    private ConnectivityMonitor monitor;

    private ConnectivityReceiver(ConnectivityMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        // A broadcast with another action, or one arriving while the monitor is unregistered,
        // changes nothing.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE") && this.monitor.registered) {
            boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
            this.monitor.networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            this.monitor.otherNetworkInfo = (NetworkInfo) intent.getParcelableExtra("otherNetwork");
            // CONNECTED needs noConnectivity false and at least one present NetworkInfo that
            // reports connected; a missing extra counts as not connected. For example, a connected
            // networkInfo with no otherNetwork gives CONNECTED, while both missing gives
            // NOT_CONNECTED.
            if (noConnectivity || (this.monitor.networkInfo == null || !this.monitor.networkInfo.isConnected()) && (this.monitor.otherNetworkInfo == null || !this.monitor.otherNetworkInfo.isConnected())) {
                this.monitor.state = ConnectionState.NOT_CONNECTED;
            } else {
                this.monitor.state = ConnectionState.CONNECTED;
            }

            intent.getStringExtra("reason");
            intent.getBooleanExtra("isFailover", false);
            monitor.log.info("onReceive(): mNetworkInfo=" + this.monitor.networkInfo + " mOtherNetworkInfo = " + (this.monitor.otherNetworkInfo == null ? "[none]" : this.monitor.otherNetworkInfo + " noConn=" + noConnectivity) + " mConnectivityState=" + this.monitor.state.toString());

            Iterator handlerIterator = this.monitor.handlers.keySet().iterator();

            while (handlerIterator.hasNext()) {
                Handler handler = (Handler) handlerIterator.next();
                // Message.obtain makes the Handler the target and its stored Integer the what
                // value; the Handler's own thread processes it.
                handler.sendMessage(Message.obtain(handler, (Integer) this.monitor.handlers.get(handler)));
            }
        } else {
            this.monitor.log.debug("onReceived() called with " + this.monitor.state.toString() + " and " + intent);
        }
    }

    ConnectivityReceiver(ConnectivityMonitor monitor, byte unused) {
        this(monitor);
    }
}
