/*
 * Maps numeric codes 1 to 3 to change kinds; fromCode returns null for any other code.
 */
package unnamed;

public enum ChangeType {
    New(1), Update(2), Delete(3);
    private int code;

    ChangeType(int code) {
        this.code = code;
    }

    public final static ChangeType fromCode(int code) {
        for (ChangeType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }


}
