/*
 * Future task stamped with its creation time in milliseconds. compareTo is negative when this task
 * is newer, e.g. stamps 200 and 100 put the 200 task first.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

final class TimestampedFutureTask extends FutureTask implements Comparable
{
    private Long timestamp;

    public TimestampedFutureTask(TimestampedExecutor executor, Callable callable)
    {
        super(callable);
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public final int compareTo(Object o)
    {
        // newer tasks are ordered first
        return ((TimestampedFutureTask)o).timestamp.compareTo(this.timestamp);
    }
}
