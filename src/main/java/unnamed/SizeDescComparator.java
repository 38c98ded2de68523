package unnamed;

import java.util.Comparator;

final class SizeDescComparator
  implements Comparator<LibraryItem>
{
  final SharedResourcesLoadTask task;
  
  SizeDescComparator(SharedResourcesLoadTask paramSharedResourcesLoadTask) {
    this.task = paramSharedResourcesLoadTask;
  }
  
  public final int compare(LibraryItem paramLibraryItem1, LibraryItem paramLibraryItem2) {
    // Largest size first: sizes 500 and 200 give -1, so 500 sorts first. Both items must be
    // ResourceWrapper.
    return ((ResourceWrapper)paramLibraryItem1).getFileHandler().getSize() > ((ResourceWrapper)paramLibraryItem2).getFileHandler().getSize() ? -1 : ((ResourceWrapper)paramLibraryItem1).getFileHandler().getSize() == ((ResourceWrapper)paramLibraryItem2).getFileHandler().getSize() ? 0 : 1;
  }
}
