/*
 * Delayed task created by PostStartRunnable; when it fires it calls AnalyticsAgent.stop on that
 * runnable's agent.
 */
package unnamed;

import android.content.Context;

final class ResumeRunnable implements Runnable {

    private PostStartRunnable owner;

    ResumeRunnable(PostStartRunnable psr) {
        owner = psr;
    }

    @Override
    public final void run() {
        AnalyticsAgent agent = owner.owner;
        Context context = owner.context;
        AnalyticsAgent.stop(agent);
    }
}
