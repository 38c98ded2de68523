/*
 * Collects downloaded chunks in memory instead of in the target file, for callers that want the
 * bytes back through getData. Returning false from requiresFile makes FileDownloadTask skip its
 * free-storage check.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ByteArrayDownloadWriter extends DownloadWriter
{
    private Logger2 logger = Logger2.getInstance("Business.P2P." + this.getClass().getSimpleName());
    private ByteArrayOutputStream iostream;

    public ByteArrayDownloadWriter(TransferItem profileImage)
    {
        super(profileImage);
        iostream = new ByteArrayOutputStream();
    }

    @Override
    public final void write(byte[] data) throws IOException
    {
        // Unlike the base writer, this does not add the chunk length to the item's processed byte
        // count.
        iostream.write(data);
    }

    public final byte[] getData()
    {
        logger.info("Bytes size : " + iostream.size());
        // toByteArray returns a copy, and closing a ByteArrayOutputStream has no effect, so
        // getData can be called again and gives the same bytes.
        byte[] data = iostream.toByteArray();
        try
        {
            iostream.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public final boolean requiresFile()
    {
        return false;
    }
}
