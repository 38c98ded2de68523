/*
 * Orders transfer items newest first by start time, breaking ties by display name in reverse
 * order. For example, starts of 200 and 100 put the 200 item first.
 */
package unnamed;

import java.util.Comparator;

public final class ItemRecencyComparator implements Comparator {
    @Override
    public final int compare(Object obj1, Object obj2) {
        TransferItem a = (TransferItem)obj1;
        TransferItem b = (TransferItem)obj2;
        Long x = b.getStartedAt();
        Long y = a.getStartedAt();
        int result = x.compareTo(y);
        if (result == 0) {
            result = b.getDisplayName().compareTo(a.getDisplayName());
        }
        return result;
    }
}
