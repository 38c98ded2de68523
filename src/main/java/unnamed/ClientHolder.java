/*
 * Holds one HomeBaseServer reference, set by the constructor and replaceable through setClient, on
 * top of LocalResponse.
 */
package unnamed;

public class ClientHolder extends LocalResponse {

  private HomeBaseServer client;

  public ClientHolder(HomeBaseServer client) {
    Logger2.getInstance("Misc." + getClass().getSimpleName());
    this.client = client;
  }

  public final void setClient(HomeBaseServer client) {
    this.client = client;
  }

  public final HomeBaseServer getClient() {
    return this.client;
  }
}
