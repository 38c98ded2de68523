package unnamed;

/**
 * The Class MediaSwitchMaps.
 */
public final class MediaSwitchMaps {
}
