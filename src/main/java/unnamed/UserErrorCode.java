/*
 * Enum of user and account error constants, each carrying an integer code, with a static lookup
 * table built at class load so fromCode can turn an integer back into its constant.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public enum UserErrorCode implements ErrorCode
{
    invalidEmail(1),
    invalidPassword(2),

    loginFailed(3),
    userNotExist(4),
    userAlreadyExists(5),
    registrationFailed(8),

    supplyInfo(100),

    loginRequired(101),
    userIdRequired(201),
    sessionIdRequired(202),
    hostNameRequired(301),
    ipRequired(302),

    thumbnailError(105),
    portRequired(303),
    unauthorized(403),
    emailNotRegistered(802),
    proStillActive(523),
    errorUpdatingAccount(522),
    errorSettingDefault(601),
    defaultAlreadySet(602),
    unknown(-1);

    /**
     * Raw map keyed by the boxed int code; it is filled only by the static block below.
     */
    private static Map codesByValue = new HashMap();

    private int code;

    static
    {
        UserErrorCode[] codes = UserErrorCode.values();
        for (UserErrorCode code : codes)
        {
            // Each constant's code is distinct, so no put overwrites another entry.
            UserErrorCode.codesByValue.put(code.getCode(), code);
        }
    }

    UserErrorCode(int code)
    {
        this.code = code;
    }

    /**
     * Returns the UserErrorCode based on a given code integer.
     * 
     *@param code
     *@return UserErrorCode
     */
    public static UserErrorCode fromCode(int code)
    {
        // An integer with no constant, such as 7 or 0, yields null rather than unknown.
        UserErrorCode c = (UserErrorCode) codesByValue.get(code);
        return c;
    }

    @Override
    public final int getCode()
    {
        return this.code;
    }
}
