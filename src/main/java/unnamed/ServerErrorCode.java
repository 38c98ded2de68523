/*
 * Server error codes keyed by their numeric value. fromCode turns a number into its constant
 * through a map built when the class loads, and numbers not listed give null; e.g. fromCode(230)
 * gives resourceNotFolder and fromCode(110) gives null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public enum ServerErrorCode implements ErrorCode
{
    badRequestType(100),
    resourceNotFound(101),
    scopeNotFound(102),
    fileHashChanged(103),
    shareNotValid(104),
    thumbnailError(105),
    fileAccessDenied(106),
    incorrectDbVersion(107),
    unknownClient(108),
    incorrectSignature(109),
    thumbnailServiceBusy(111),

    corruptRequest(200),
    notEnoughSpace(-2),
    
    resourceNotFolder(230),
    sharedFolderNotFound(231),

    unknown(-1);

    private static Map codesByValue = new HashMap();
    private int code;

    static
    {
        ServerErrorCode[] codes = ServerErrorCode.values();
        for (ServerErrorCode code : codes)
        {
            // Codes are autoboxed to Integer keys, and fromCode's int argument boxes the same way,
            // so lookups match by value.
            ServerErrorCode.codesByValue.put(code.getCode(), code);
        }
    }

    ServerErrorCode(int code)
    {
        this.code = code;
    }

    /**
     * Returns the ServerErrorCode based on given code value.
     * 
     *@param code
     *@return ServerErrorCode
     */
    public static ServerErrorCode fromCode(int code)
    {
        ServerErrorCode c = (ServerErrorCode) codesByValue.get(code);
        return c;
    }

    @Override
    public final int getCode()
    {
        return this.code;
    }

}
