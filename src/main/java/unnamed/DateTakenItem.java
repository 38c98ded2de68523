/*
 * Extends a media item with a taken timestamp kept in a single field. A positive value adds a
 * DateTaken child entry to the base children, makes the item count as a folder and becomes its
 * base size. Zero or less leaves the base item's folder test and children unchanged.
 */
package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * dateTaken is set from JSON, from DateTaken info values and from setDateTaken. It also serves as
 * the base size and the folder flag.
 */
public class DateTakenItem extends MediaItem {

    private long dateTaken;

    @Override
    final protected void setDataValue(InfoType type, String value) {
        super.setDataValue(type, value);
        switch (type) {
            // The base handling runs first. A non-numeric DateTaken value makes Long.valueOf throw
            // NumberFormatException.
            case DateTaken:
                this.dateTaken = Long.valueOf(value);
                break;
            default:
                break;
        }
    }

    @Override
    public final java.util.List getChildren() {
        List childItems = super.getChildren();

        long dateTaken = this.dateTaken;
        if (dateTaken > 0) {
            childItems.add(toDataValues(InfoType.DateTaken, String.valueOf(dateTaken)));
        }
        return childItems;
    }

    @Override
    protected final void parseExtra(JSONObject jsonobj) {
        // A missing "taken" key gives 0, which removes the DateTaken child and the folder flag
        // this field supplies.
        this.dateTaken = jsonobj.optLong("taken", 0l);
    }

    @Override
    public final void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    @Override
    public final boolean isFolder() {
        return super.isFolder() || this.dateTaken > 0;
    }

    @Override
    public final long getBaseSize() {
        return this.dateTaken;
    }
}
