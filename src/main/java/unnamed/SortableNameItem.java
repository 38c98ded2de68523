/*
 * Separator item whose name is stored upper-cased. Two such items are equal when their names match
 * ignoring case, so "a" equals "A". Comparisons with any other object use the base equality.
 */
package unnamed;

public class SortableNameItem extends LibraryItem {

    public SortableNameItem(String nameString) {
        this.name = nameString.toUpperCase();
        this.type = ItemType.Separator;
    }

    @Override
    public boolean equals(Object other) {
        boolean ret;
        if (other instanceof SortableNameItem) {
            SortableNameItem sortableOther = (SortableNameItem)other;
            ret = this.getName().equalsIgnoreCase(sortableOther.getName());
        } else {
            ret = super.equals(other);
        }
        return ret;
    }
}
