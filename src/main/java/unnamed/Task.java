/*
 * A unit of pending work, run by calling execute with no arguments.
 */
package unnamed;

public interface Task
{
    /**
     * Executes the pending task.
     */
    void execute();

}
