/*
 * Samples a transfer item's byte counter once a second to measure its speed. start records the
 * baseline time and schedules a SpeedTimerTask, which reads and updates lastBytes and lastTime on
 * each tick.
 */
package unnamed;

import java.util.Timer;

public final class SpeedMeter
{
    Logger2 LOG = Logger2.getInstance("Business.P2P." + getClass().getSimpleName());

    TransferItem owner;

    long lastBytes;

    long lastTime;

    public Timer timer;

    public SpeedMeter(TransferItem owner)
    {
        super();
        this.owner = owner;
    }

    public final void start()
    {
        lastTime = System.currentTimeMillis();

        timer = new Timer();
        timer.schedule(new SpeedTimerTask(this), 1000, 1000);
    }

}
