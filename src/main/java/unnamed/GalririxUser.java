/*
 * Holds a user's email and password plus session and user ids. The constructor fills only the
 * credentials, so sessionId and userId stay null until set from outside.
 */
package unnamed;

public final class GalririxUser {

    public String sessionId;
    public String userId;
    public String email;
    public String password;

    public GalririxUser(String email, String password) {
        Logger2.getInstance("Misc." + getClass().getSimpleName());
        this.email = email;
        this.password = password;
    }

    @Override
    public final String toString() {
        return "GalririxUser{" +
                "sessionId='" + sessionId + '\'' +
                ", userId='" + userId + '\'' +
                ", email='" + email + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
