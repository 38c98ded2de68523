/*
 * Kind of shared item: a file, a folder root, an item inside a folder, or unknown.
 */
package unnamed;

public enum SharedResourceType
{
  UNKNOWN, 
  SHARED_FILE, 
  SHARED_FOLDER_ROOT, 
  SHARED_FOLDER_INSIDE
}
