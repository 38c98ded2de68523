/*
 * Builds the signed form body that shares files with a list of recipients. It holds user and
 * session ids, message, subject, comma-joined recipients, the current home base's uuid and
 * database version, an optional JSON array of files, a fixed client id and the share type.
 * getResponse lazily creates a ShareResponse for the same share type.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareRequest extends PdsRequest
{
    private Logger2 logger = Logger2.getInstance("Business.P2P.Share." + this.getClass().getSimpleName());

    private List recipients;
    private CharSequence message;
    private CharSequence subject;
    private int shareType;
    private List files;

    public ShareRequest(CharSequence subject, CharSequence message, List recipients, List files, int shareType)
    {
        super();
        this.message = message;
        this.subject = subject;
        this.recipients = recipients;
        this.files = files;
        this.shareType = shareType;
    }

    @Override
    public final String getUrlPath()
    {
        return "https://api.service.example/share";
    }

    @Override
    public final void prepare()
    {
        Map<String, String> groupParameters = new TreeMap<String, String>();
        groupParameters.put("uid", AppPreferences.getStoredUserId());
        groupParameters.put("sid", AppPreferences.getSessionId());
        // message and subject must be non-null, since toString is called on both.
        groupParameters.put("msg", message.toString());
        groupParameters.put("subject", subject.toString());
        String commaSeparatedAddresses = null;
        StringBuffer outputBuilder = new StringBuffer();
        // Recipients must be Strings; for example, ["a", "b"] becomes "a,b", and an empty list
        // gives an empty string.
        for (Object recipient : recipients)
        {
            outputBuilder.append((String)recipient);
            // separate addresses with comma and not end of address
            if (recipients.indexOf(recipient) != recipients.size() - 1)
            { outputBuilder.append(","); }
        }
        commaSeparatedAddresses = outputBuilder.toString();
        groupParameters.put("to", commaSeparatedAddresses);
        // A current home base must exist, because its uuid is read without a null check.
        final HomeBaseServer server = DatabaseManager.getCurrentHomebase();
        groupParameters.put("hbuuid", server.getUuid());
        String dbversion = server.getDbVersion();
        // A null or empty database version is sent as "1.0".
        if (dbversion == null || dbversion.length() == 0) { dbversion = "1.0"; }
        groupParameters.put("dbversion", dbversion);
        // When files is null, the "files" key is left out entirely; an empty list sends "[]".
        if (files != null)
        {
            // Jsonify and put to params
            JSONArray jsonFiles = new JSONArray();

            // The raw list is read as LibraryItem elements; any other element type fails with
            // ClassCastException inside the loop.
            List<LibraryItem> fileItems = files;
            for (LibraryItem file : fileItems)
            {
                JSONObject item = new JSONObject();
                // A JSONException skips that one file after logging, so the array can hold fewer
                // entries than the list.
                try
                {
                    item.put("id", file.getKey());
                    item.put("name", file.getName());
                    item.put("size", file.getSize()); /* this is file size */
                    jsonFiles.put(item);
                } catch (JSONException e)
                { logger.warnWithError("Unexpected exception", e); }
            }
            groupParameters.put("files", jsonFiles.toString());
        }
        groupParameters.put("cid", "Android-1.0");
        // shareType is sent as its decimal text, for example 2 as "2".
        groupParameters.put("type", "" + shareType);
        // sig goes last
        groupParameters.put("sig", buildSignedQuery(groupParameters));
        // The signature covers every entry put before it and is then added to the same map the
        // body is built from.
        requestBody = buildQueryString(groupParameters).getBytes();
    }

    @Override
    public final Response getResponse()
    {
        if (mResponse == null)
        { mResponse = new ShareResponse(shareType); }
        return (ShareResponse)mResponse;
    }
}
