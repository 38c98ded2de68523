package unnamed;

public enum SharingFlag {
    NONE,
    FOLDER_SHARING;

    /**
     * Mask used by GalririxAccount.hasFlag; NONE maps to 0, which every flag set matches.
     */
    public final int getFlagBit() {
        switch (this) {
            case FOLDER_SHARING:
                return 1;
            default:
                return 0;
        }
    }
}
