/*
 * Fixed set of nine file categories, from PICTURES through QUEUE.
 */
package unnamed;

public enum FileCategory
{
  PICTURES, 
  VIDEOS, 
  MUSIC, 
  DOCUMENTS, 
  FILES, 
  FAVORITES, 
  RECENT, 
  INBOX, 
  QUEUE;
  
  private FileCategory() {}
}
