package unnamed;

/**
 * Media kinds; their order fixes each constant's ordinal.
 */
public enum MediaCategory2
{
    MUSIC, VIDEO, DIRECTORY, LIBRARY, OTHER, SEPARATOR, ALBUM;
}
