/*
 * Share kinds with numeric codes 1 and 2. fromValue maps 2 to FolderShare and every other number,
 * unknown ones included, to FileShare.
 */
package unnamed;

public enum ShareType {
    FileShare(1),
    FolderShare(2);
    private int value;

    ShareType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public static ShareType fromValue(int value) {
        ShareType ret;
        switch (value) {
            case 2: {
                ret = FolderShare;
                break;
            }
            default: {
                ret = FileShare;
                break;
            }
        }
        return ret;
    }
}
