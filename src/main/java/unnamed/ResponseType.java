/*
 * Names each kind of server response and maps response classes back to those names. A static block
 * fills a class-to-constant map from every constant when the class loads. fromClass looks a class
 * up in that map, and toString gives the class's simple name rather than the constant's name.
 * fromClass returns null for any class that no constant lists.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public enum ResponseType
{
    /**
     * Types of responses.
     */
    FileDownloadResponse(FileDownloadTask.class),

    FileUploadResponse(UploadResponse.class),

    ForgotPasswordResponse(ForgotPasswordResponse.class),

    GetInboxResponse(InboxResponse.class),

    GetResourcesResponse(ResourceResponse.class),

    GetServerResponse(ServersResponse.class),

    LoginResponse(AccountResponse.class),


    LogoutResponse(EmptyResponse.class),

    RegistrationResponse(SessionInfo.class),


    ShareResourcesResponse(ShareResponse.class),

    HomeBaseDiscoveryResponse(ClientHolder.class),

    MarkMessageReadResponse(MessageReceivedResponse.class),

    DeleteInboxMessageResponse(PostDownloadCallback.class),

    SetUserDetailsResponse(EmptySubTask.class),
    
    MarkFavoriteResponse(StatusResponse.class),

    PingTCPResponse(StatResponseHandler.class),

    PingUDPResponse(ServerInfoHandler.class),


    SearchResponse(SearchTask.class),

    UrlFileDownloadResponse(DownloadResponse.class),

    GetThumbnailResponse(P2PTransferRequest.class),

    SendHBDetailsResponse(NullResultTask.class),
    
    GetAccounResponse(GetAccountResponse.class),
    
    SetDefaultResponse(ResourceHolderTask.class),
    
    UpdateAccountResponse(GatedResponseHandler.class),
    
    LTEFileDownloadResponse(LteDownloadResponse.class),
    
    GetSharedResourcesRespsonse(LocalResourceResponse.class);

    /**
     * Filled by the static block below; enum constants are built before the other static
     * initializers run, so every responseClass is already set when the map is filled.
     */
    private static Map typesByClass = new HashMap();

    private final Class responseClass;

    static
    {
        ResponseType[] requests = ResponseType.values();
        for (ResponseType request : requests)
        {
            // If two constants shared a class the later one would replace the earlier; every class
            // listed here is distinct.
            ResponseType.typesByClass.put(request.responseClass,
                    request);
        }
    }

    ResponseType(Class responseClass)
    {
        this.responseClass = responseClass;
    }

    /**
     * Returns ResponseType given a response class.
     * 
     *@param clazz
     *
     *@return ResponseType
     */
    public static ResponseType fromClass(Class clazz)
    {
        // Matches the exact class only, so a subclass of a listed class gives null.
        ResponseType r = (ResponseType) typesByClass.get(clazz);
        return r;
    }

    @Override
    public final String toString()
    {
        // For example, LoginResponse prints as AccountResponse.
        return this.responseClass.getSimpleName();
    }
}
