/*
 * Computes the speed since the previous tick and publishes it on the owning transfer item.
 */
package unnamed;

import java.util.TimerTask;

final class SpeedTimerTask
    extends TimerTask
{
    private SpeedMeter owner;

    SpeedTimerTask(SpeedMeter owner)
    {
        super();
        this.owner = owner;
    }

    public final void run()
    {
        long transferred = owner.owner.getTransferredBytes();

        long bytes = transferred - owner.lastBytes;
        long time = System.currentTimeMillis() - owner.lastTime;
        // A zero interval would divide by zero, so this tick only moves the baseline forward.
        if (time == 0)
        {
            owner.lastTime = System.currentTimeMillis();
            owner.lastBytes = transferred;
            return;
        }

        // The division by milliseconds happens first, then the result is scaled to seconds: 5000
        // bytes over 1000 ms gives 5, then 5000 bytes per second.
        long bytesPerSec = bytes / time;

        bytesPerSec *= 1000;
        // If the byte counter fell, for example after finalizeTransfer zeroes it, the result is
        // negative and is not published.
        if (bytesPerSec >= 0)
        {
            String speed = ByteFormatter.formatFileSize(bytesPerSec);
            owner.owner.setExtraInfo(speed);
            owner.owner.setSpeedDivisor(bytesPerSec);
            TransferManager.getInstance().notifyTransferProgress(owner.owner);
            owner.LOG.info("Speed: " + speed + " - " + owner.owner.getDisplayName());
        }

        owner.lastTime = System.currentTimeMillis();
        owner.lastBytes = transferred;
    }
}
