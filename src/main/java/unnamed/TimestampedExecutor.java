/*
 * Thread pool that wraps the most recently submitted callable in a timestamped task. submit stores
 * the callable, and the inherited submit then calls execute. execute builds a
 * TimestampedFutureTask from that callable and runs it in place of the runnable it was given, and
 * submit returns that task.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TimestampedExecutor extends ThreadPoolExecutor
{
    private Callable callable;
    private FutureTask future;
    
    public TimestampedExecutor(int corePoolSize, int maximumPoolSize, 
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue)
    {
        // Core and maximum size are both fixed at three with zero keep-alive, whatever sizes are
        // passed.
        super(3, 3, 0L, unit, workQueue);
    }
    
    /**
     * Runs the last submitted callable wrapped in a timestamped task
     * instead of the given runnable.
     * 
     * @param r the runnable.
     */
    @Override
    public final void execute(Runnable r)
    {
        future = new TimestampedFutureTask(this, callable);
        super.execute(future);
    }
    
    @Override
    public final synchronized Future submit(Callable task) 
    {
        this.callable = task;
        super.submit(task);
        return future;
    }
}
