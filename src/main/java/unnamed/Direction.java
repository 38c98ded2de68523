/*
 * Paging directions used to choose which neighbouring photo to preload.
 */
package unnamed;

public enum Direction
{
    NEXT,
    PREVIOUS,
}
