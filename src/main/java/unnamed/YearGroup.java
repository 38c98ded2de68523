package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class YearGroup extends SortableNameItem {
    private int year;

    public YearGroup(Date date) {
        super("");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        this.year = cal.get(Calendar.YEAR);
        // Dates at or before the epoch get the inherited kind, though the year field is still set.
        if (date.getTime() <= 0) {
            this.name = kind;
        } else {
            this.name = String.valueOf(this.year);
        }
    }

    public final int compareYear(YearGroup other) {
        // Newer years come first: 2020 against 2018 gives -2. Against null it returns -1.
        return other == null? -1: -(this.year - other.year);
    }

    public final int getYear() {
        return this.year;
    }
}
