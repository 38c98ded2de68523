/*
 * Orders library items by getBaseSize, largest first: base sizes 10 and 40 put 40 ahead of 10.
 */
package unnamed;

import java.util.Comparator;

public final class DateDescComparator
  implements Comparator<LibraryItem> {

  public final int compare(LibraryItem paramLibraryItem1, LibraryItem paramLibraryItem2) {
    return new Long(paramLibraryItem2.getBaseSize()).compareTo(Long.valueOf(paramLibraryItem1.getBaseSize()));
  }
}
