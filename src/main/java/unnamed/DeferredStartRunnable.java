/*
 * Starts the agent when run: if the owner is not yet initialized it first calls
 * AnalyticsAgent.cleanup, and in every case it then calls AnalyticsAgent.start with the stored
 * context and delayed flag.
 */
package unnamed;

import android.content.Context;

final class DeferredStartRunnable implements Runnable {

    private AnalyticsAgent owner;
    private Context context;
    private boolean delayed;

    DeferredStartRunnable(AnalyticsAgent owner, Context context, boolean delayed) {
        this.owner = owner;
        this.context = context;
        this.delayed = delayed;
    }

    @Override
    public final void run() {
        if (!owner.initialized) {
            AnalyticsAgent agent = owner;
            Context context = this.context;
            AnalyticsAgent.cleanup(agent);
        }
        AnalyticsAgent.start(owner, context, delayed);
    }
}
