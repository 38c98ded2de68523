/*
 * Removes the last element of the owner's entryStack; with an empty stack the index passed is -1.
 */
package unnamed;

final class TrimLastRunnable implements Runnable {

    private AnalyticsAgent owner;

    TrimLastRunnable(AnalyticsAgent agent) {
        owner = agent;
    }

    @Override
    public final void run() {
        owner.entryStack.remove(-1 + owner.entryStack.size());
    }
}
