/*
 * Pairs a text value with the InfoType it describes.
 */
package unnamed;

public final class InfoValue {
    String value;
    InfoType type;
}
