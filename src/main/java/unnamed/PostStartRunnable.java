/*
 * Runs the agent's post-start steps in order: AnalyticsAgent.prepare, then refresh. Unless
 * skipDelay is set, it schedules a ResumeRunnable after AnalyticsAgent.stopDelay, which stops the
 * agent. When AnalyticsAgent.isActive() holds, it notifies the listener's onStarted.
 */
package unnamed;

import android.content.Context;

final class PostStartRunnable implements Runnable {

    final AnalyticsAgent owner;
    final Context context;
    private boolean skipDelay;

    PostStartRunnable(AnalyticsAgent agent, boolean flag, Context context) {
        owner = agent;
        skipDelay = flag;
        this.context = context;
    }

    @Override
    public final void run() {
        AnalyticsAgent.prepare(owner);
        owner.refresh();
        if (!skipDelay)
            owner.handler.postDelayed(new ResumeRunnable(this), AnalyticsAgent.stopDelay);
        if (AnalyticsAgent.isActive())
            owner.listener.onStarted();
    }
}
