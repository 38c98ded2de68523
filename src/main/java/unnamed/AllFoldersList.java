/*
 * Lists favourite resources in list layout: loadItems reads them from DatabaseManager, isRootLevel
 * always reports false, and the base adapter gets the main folder activity with a null parent
 * item, not the predicate.
 */
package unnamed;

import com.android.internal.util.Predicate;
import com.galririx.ui.activities.MainFolderActivity;

import java.util.List;

public final class AllFoldersList extends MainFolderAdapter
{
  public AllFoldersList(MainFolderActivity paramMainFolderActivity, Predicate paramPredicate)
  {
    super(paramMainFolderActivity, null);
    Logger2.getInstance("UI." + getClass().getSimpleName());
  }

  @Override
  public final LayoutMode chooseViewType()
  {
    return LayoutMode.List;
  }

  @Override
  public final boolean isRootLevel()
  {
    return false;
  }

  @Override
  public final List loadItems()
  {
    return DatabaseManager.getFavoriteResources();
  }
}
