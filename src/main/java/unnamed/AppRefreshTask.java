/*
 * Runnable that asks the given application to run its upgrade check through notifyUpgradeCheck
 * each time it runs.
 */
package unnamed;

import com.galririx.state.GalririxApplication;

public final class AppRefreshTask implements Runnable {

    private GalririxApplication application;

    public AppRefreshTask(GalririxApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        this.application.notifyUpgradeCheck();
    }

}
