package unnamed;

/**
 * Marker for stored objects (home bases, resources, messages) whose changes DatabaseManager
 * reports to its DbContentListeners.
 */
public interface Nameable
{
}
