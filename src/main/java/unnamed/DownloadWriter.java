/*
 * Default writer for a download: each chunk goes to the TransferItem's output stream, and the
 * item's processed byte count grows by the chunk length. For a resumable item, a SpeedMeter is
 * started at construction and kept in fileWriter until FileDownloadTask.cancel stops it.
 */
package unnamed;

import java.io.IOException;

public class DownloadWriter
{
    private TransferItem target;
    public SpeedMeter fileWriter;

    public DownloadWriter(TransferItem profileImage)
    {
        Logger2.getInstance("Business.P2P." + this.getClass().getSimpleName());
        this.target = profileImage;
        if (this.target.isResumable())
        {
            this.fileWriter = new SpeedMeter(this.target);
            this.fileWriter.start();
        }
    }

    public void write(byte[] data) throws IOException
    {
        target.getOutputStream().write(data);
        target.addProcessedBytes(data.length);
    }

    public boolean requiresFile()
    {
        // True makes FileDownloadTask compare the bytes still missing with free external storage
        // before any data is written.
        return true;
    }
}
