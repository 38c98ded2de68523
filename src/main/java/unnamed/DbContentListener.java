package unnamed;

/**
 * Notified through dbContentChanged, with the changed Nameable for each change.
 */
public interface DbContentListener {	
  void dbContentChanged(Nameable contentChange);
}
