/*
 * A PdsResponse subclass that adds no fields or parsing of its own.
 */
package unnamed;

public class EmptyResponse extends PdsResponse {

  public EmptyResponse() {
    Logger2.getInstance("Misc." + getClass().getSimpleName());
  }
}
