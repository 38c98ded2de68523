/*
 * Timeline header for one date, carrying a sort id and an optional parent. getName gives the full
 * month name in the default locale and getLabel appends the year. A date at or before the epoch
 * shows the inherited kind instead of either.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateHeaderItem extends TransferItem {
    private Date date;
    private TransferItem parent;
    private long sortId;

    public DateHeaderItem(Date date, long sortId) {
        this.date = date;
        this.sortId = sortId;
        new ArrayList();
    }

    @Override
    public final ItemType getResourceType() {
        return ItemType.Timeline;
    }

    @Override
    public final void onFinished() {
    }

    // Month name, or the inherited kind for dates not after the epoch
    @Override
    public final String getName() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.date);
        // The check is inclusive, so a date exactly at the epoch also falls back to kind.
        if (this.date.getTime() <= 0) {
            return this.kind;
        }
        // With four or more M letters, SimpleDateFormat prints the full month name rather than an
        // abbreviation.
        return new SimpleDateFormat("MMMMM", Locale.getDefault()).format(cal.getTime());
    }

    @Override
    public final String getPathFor(TransferItem child) {
        return null;
    }

    @Override
    public final int compareTo(Object another) {
        return 0;
    }

    @Override
    public final Long getChildCount() {
        // Reports the sort id that was passed to the constructor.
        return Long.valueOf(this.sortId);
    }

    public final Date getDate() {
        return this.date;
    }

    public final TransferItem getParent() {
        return this.parent;
    }

    public final int getYear() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.date);
        // Field 1 is Calendar.YEAR.
        return cal.get(1);
    }

    public final int getMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(this.date);
        // Field 2 is Calendar.MONTH, which counts from zero, so a date in March gives 2.
        return cal.get(2);
    }

    public final String getLabel() {
        if (this.date.getTime() <= 0) {
            return this.kind;
        }
        // Joins the month name, a comma and a space, then the year, so a March date reads "March,
        // " followed by its year.
        return getName() + ", " + getYear();
    }

    public final void setParent(TransferItem parent2) {
        this.parent = parent2;
    }
}
