/*
 * A final PdsResponse that adds no fields or parsing of its own.
 */
package unnamed;

public final class VoidResponse extends PdsResponse {

  public VoidResponse() {
    Logger2.getInstance("Misc." + getClass().getSimpleName());
  }
}
