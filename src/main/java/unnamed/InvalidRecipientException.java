/*
 * Checked exception for a recipient entry; it carries no message or cause.
 */
package unnamed;

import com.galririx.ui.RecipientEditText;

public final class InvalidRecipientException
  extends Exception
{
  public InvalidRecipientException(RecipientEditText paramRecipientEditText) {}
}
