/*
 * Reports each uncaught throwable to AnalyticsAgent.errorHandler, then hands it to the default
 * handler that was in place when this object was constructed.
 */
package unnamed;

final class CrashReporter implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler;

    CrashReporter() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // A failure while reporting is only logged, so the earlier handler still gets the crash.
        try {
            AnalyticsAgent.errorHandler.onError(throwable);
        } catch (Throwable throwable1) {
            Logger.errorWithThrowable("FlurryAgent", "", throwable1);
        }
        if (previousHandler != null)
            previousHandler.uncaughtException(thread, throwable);
    }
}
