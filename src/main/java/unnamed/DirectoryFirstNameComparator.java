/*
 * Orders library items so directories come before everything else, then by name ignoring case
 * within each group; SharedResourcesLoadTask sorts a folder's children with it.
 */
package unnamed;

import java.util.Comparator;

final class DirectoryFirstNameComparator
  implements Comparator<LibraryItem>
{
  final SharedResourcesLoadTask task;
  
  DirectoryFirstNameComparator(SharedResourcesLoadTask paramSharedResourcesLoadTask) {
    this.task = paramSharedResourcesLoadTask;
  }
  
  public final int compare(LibraryItem paramLibraryItem1, LibraryItem paramLibraryItem2) {
    int i = 0;
    if ((paramLibraryItem1.getResourceType() == ItemType.Directory) && (paramLibraryItem2.getResourceType() != ItemType.Directory)) {
      i = -1;
    } else if (((paramLibraryItem1.getResourceType() == ItemType.Directory) && (paramLibraryItem2.getResourceType() == ItemType.Directory)) || ((paramLibraryItem1.getResourceType() != ItemType.Directory) && (paramLibraryItem2.getResourceType() != ItemType.Directory))) {
      // Both sides are directories or both are not: plain case-insensitive name order, so "apple"
      // comes before "Banana".
      i = paramLibraryItem1.getName().compareToIgnoreCase(paramLibraryItem2.getName());
    } else if ((paramLibraryItem1.getResourceType() != ItemType.Directory) && (paramLibraryItem2.getResourceType() == ItemType.Directory)) {
      // A non-directory placed against a directory sorts after it, the mirror of the -1 case
      // above.
      i = 1;
    }
    return i;
  }
}
