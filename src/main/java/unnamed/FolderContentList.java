package unnamed;

import com.galririx.ui.activities.MainFolderActivity;

import java.util.List;

public final class FolderContentList extends MainFolderAdapter
{
  public FolderContentList(MainFolderActivity paramMainFolderActivity, LibraryItem paramLibraryItem, LayoutMode paramLayoutMode, int paramInt)
  {
    super(paramMainFolderActivity, paramLibraryItem, paramLayoutMode, paramInt);
    this.mediaType = 64;
  }

  @Override
  public final LayoutMode chooseViewType()
  {
    return LayoutMode.List;
  }

  @Override
  public final boolean isRootLevel()
  {
    // Having no parent and having a library parent both count as the top level.
    return (this.parent == null) || (this.parent.getResourceType() == ItemType.Library);
  }

  @Override
  public final List loadItems()
  {
    // No parent gives the root folders, and a library parent gives its folders by library id. Any
    // other parent loads through getChildren.
    if (this.parent != null)
    {
      if (this.parent.getResourceType() == ItemType.Library)
        return DatabaseManager.getFoldersWithFlag(this.parent.getPosition());
      return DatabaseManager.getChildren(this.parent);
    }
    return DatabaseManager.getRootFolders();
  }
}
