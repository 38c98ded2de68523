/*
 * Layout choices for displaying items: list, grid or collage.
 */
package unnamed;

public enum LayoutMode
{
    /**
     * Layout modes.
     */
    List,
    Grid,
    Collage
}
