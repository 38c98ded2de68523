package unnamed;

/**
 * Notified through dbContentChanged, with a ContentChange for each change.
 */
public interface DbContentListener {	
  void dbContentChanged(ContentChange contentChange);
}
