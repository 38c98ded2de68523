/*
 * Carries one resolved path back to the thread whose Handler runs it. The callback and the context
 * are read from the task at run time, not when the runnable was built.
 */
package unnamed;

/**
 * Posted by ResolvePathRunnable: hands the resolved path to its callback, if it has one.
 */
final class ResolveResultRunnable implements Runnable {

    final ResolvePathRunnable task;
    final String resolvedPath;

    ResolveResultRunnable(ResolvePathRunnable task, String resolvedPath) {
        this.task = task;
        this.resolvedPath = resolvedPath;
    }

    @Override
    public final void run() {
        if (task.callback != null) {
            task.callback.onPathResolved(task.context, resolvedPath);
        }
    }
}
