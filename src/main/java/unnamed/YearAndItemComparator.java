/*
 * Orders year groups and date headers newest first. Groups sort by year and headers by year then
 * month, with a group placed ahead of its own year's headers. Any pair that involves another item
 * type compares as 0.
 */
package unnamed;

import java.util.Comparator;

public final class YearAndItemComparator implements Comparator {

    @Override
    public final int compare(Object obj1, Object obj2) {
        int ret = 0;
        TransferItem item1 = (TransferItem)obj1;
        TransferItem item2 = (TransferItem)obj2;
        if (item1 instanceof YearGroup && item2 instanceof YearGroup) {
            ret = ((YearGroup)item1).compareYear((YearGroup)item2);
        } else if (item1 instanceof DateHeaderItem && item2 instanceof DateHeaderItem) {
            int y1 = ((DateHeaderItem)item1).getYear();
            int y2 = ((DateHeaderItem)item2).getYear();
            // Descending order: year 2020 comes before 2019, and within one year month 5 comes
            // before month 3.
            ret = y1 == y2? -(((DateHeaderItem)item1).getMonth() - ((DateHeaderItem)item2).getMonth()): -(y1 - y2);
        } else if (item1 instanceof DateHeaderItem || item1 instanceof YearGroup) {
            if (item2 instanceof DateHeaderItem || item2 instanceof YearGroup) {
                // A year group sorts before the date headers of its own year
                if (item1 instanceof YearGroup) {
                    int year = ((YearGroup)item1).getYear();
                    int dateItemYear = ((DateHeaderItem)item2).getYear();
                    ret = year == dateItemYear? -1: -(year - dateItemYear);
                } else {
                    int year = ((YearGroup)item2).getYear();
                    int dateItemYear = ((DateHeaderItem)item1).getYear();
                    // Mirrors the case above. The header follows a group of its own year, and
                    // otherwise newer years come first.
                    ret = year == dateItemYear? 1: -(dateItemYear - year);
                }
            }
        }
        return ret;
    }

}
