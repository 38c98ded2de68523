/*
 * Builds a signed form body that sets the user's first and last name. Each name is sent only when
 * it is non-null, together with the stored user id, session id and a fixed client id. getResponse
 * lazily creates an EmptySubTask as the reply handler.
 */
package unnamed;

import java.util.Map;
import java.util.TreeMap;

public final class SetDetailsRequest extends PdsRequest
{
    private String firstName;
    private String lastName;

    public SetDetailsRequest(String firstName, String lastName)
    {
        super();
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public final String getUrlPath()
    {
        return "https://api.service.example/user/setdetails";
    }

    @Override
    public final void prepare()
    {
        // A TreeMap keeps its keys in alphabetical order, so the same parameters always come out
        // in the same order for signing and for the body.
        Map<String, String> groupParameters = new TreeMap<String, String>();
        groupParameters.put("uid", AppPreferences.getStoredUserId());
        groupParameters.put("sid", AppPreferences.getSessionId());
        if (firstName != null)
        {
            groupParameters.put("fname", firstName);
        }
        if (lastName != null)
        {
            groupParameters.put("lname", lastName);
        }
        groupParameters.put("cid", "Android-1.0");
        // sig goes last
        groupParameters.put("sig", buildSignedQuery(groupParameters));

        // The signature was computed over the map before "sig" was added; the body then carries
        // every entry, the signature included.
        requestBody = buildQueryString(groupParameters).getBytes();
    }

    @Override
    public final Response getResponse()
    {
        if (mResponse == null)
        { mResponse = new EmptySubTask(); }
        return (EmptySubTask)mResponse;
    }
}
