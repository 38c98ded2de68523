/*
 * Orders the top-level folder-share entries by the date of their message, newest first;
 * SharedResourcesLoadTask applies it only to its list of ResourceWrapper entries.
 */
package unnamed;

import java.util.Comparator;

final class SizeDescComparator
  implements Comparator<LibraryItem>
{
  final SharedResourcesLoadTask task;
  
  SizeDescComparator(SharedResourcesLoadTask paramSharedResourcesLoadTask) {
    this.task = paramSharedResourcesLoadTask;
  }
  
  /**
   * Equal dates return 0, and Collections.sort is stable, so such entries keep their database
   * order.
   */
  public final int compare(LibraryItem paramLibraryItem1, LibraryItem paramLibraryItem2) {
    // Newest message first: dates 500 and 200 give -1, so 500 sorts first. Both items must be
    // ResourceWrapper.
    return ((ResourceWrapper)paramLibraryItem1).getFileHandler().getDate() > ((ResourceWrapper)paramLibraryItem2).getFileHandler().getDate() ? -1 : ((ResourceWrapper)paramLibraryItem1).getFileHandler().getDate() == ((ResourceWrapper)paramLibraryItem2).getFileHandler().getDate() ? 0 : 1;
  }
}
