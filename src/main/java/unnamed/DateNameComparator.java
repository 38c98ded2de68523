/*
 * Orders transfer items by base size, largest first, and breaks ties by case-insensitive name; the
 * constructor ignores its adapter argument.
 */
package unnamed;

import java.util.Comparator;

final class DateNameComparator implements Comparator {

	public final int compare(Object obj, Object obj1) {
		TransferItem transferitem = (TransferItem) obj;
		TransferItem transferitem1 = (TransferItem) obj1;
		// Equal sizes fall back to name, e.g. two items of size 500 named b and A sort A first.
		if (Long.valueOf(transferitem.getBaseSize()).compareTo(
				Long.valueOf(transferitem1.getBaseSize())) == 0)
			return transferitem.getName().compareToIgnoreCase(
					transferitem1.getName());
		else
			return Long.valueOf(transferitem1.getBaseSize()).compareTo(
					Long.valueOf(transferitem.getBaseSize()));
	}

	DateNameComparator(MainFolderAdapter mainfolderadapter) {
	}
}
