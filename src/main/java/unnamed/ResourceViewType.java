/*
 * Seven constants. Adding new ones at the end keeps existing ordinals, while reordering changes
 * them.
 */
package unnamed;

/**
 * Media kinds; their order fixes each constant's ordinal.
 */
public enum ResourceViewType
{
    MUSIC, VIDEO, DIRECTORY, LIBRARY, OTHER, SEPARATOR, ALBUM;
}
