/*
 * A Runnable deferring one call: run passes the stored application and code 25 to
 * GalririxApplication.dispatchTransferMessage.
 */
package unnamed;

import com.galririx.state.GalririxApplication;

public final class DelayedInitTask implements Runnable {
    private GalririxApplication application;

    public DelayedInitTask(GalririxApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        GalririxApplication.dispatchTransferMessage(this.application, 25);
    }
}
