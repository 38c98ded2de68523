/*
 * Filter predicate that accepts library items whose key ByteFormatter.isTransferKey approves.
 */
package unnamed;

import com.android.internal.util.Predicate;

public final class TransferKeyPredicate
  implements Predicate
{
  @Override
  public final boolean apply(Object paramObject)
  {
    return ByteFormatter.isTransferKey(((LibraryItem)paramObject).getKey());
  }
}
