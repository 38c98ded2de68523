/*
 * Library item sync state, carried as a one-letter code.
 */
package unnamed;

import java.io.Serializable;

public enum SyncState implements Serializable {
    New("n"),
    Updated("u"),
    Deleted("d");

    private final String code;

    private SyncState(String code){
        this.code = code;
    }

    /**
     * Matches codes via toString; unknown or null input returns null.
     */
    public final static SyncState fromCode(String code){
        for (SyncState state : values()){
            if (state.toString().equals(code))
                return state;
        }
        return null;
    }

    @Override
    public final String toString() {
        return code;
    }
}
