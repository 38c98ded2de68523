/*
 * After the base class parses the reply, a successful result removes from the local database the
 * shared resources of the given message, then its attachments, then the message itself.
 */
package unnamed;

import org.json.JSONException;

public class PostDownloadCallback extends PdsResponse
{
    private ShareNotification fileDetails;

    public PostDownloadCallback(ShareNotification fileDetails )
    {
        Logger2.getInstance("Business.PDS." + this.getClass().getSimpleName());
        this.fileDetails = fileDetails;
    }

    @Override
    public final void parseResponse(Object response) throws JSONException
    {
        super.parseResponse(response);
        if (isSuccess())
        {
            // Rows that refer to the message are deleted before the message they belong to.
            DatabaseManager.deleteSharedResourcesByMessage(fileDetails.getMessageId());
            DatabaseManager.deleteAttachmentsByMessage(fileDetails.getMessageId());
            DatabaseManager.deleteMessage(fileDetails);
        }
    }
}
