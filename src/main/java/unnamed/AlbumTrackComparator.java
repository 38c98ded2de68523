/*
 * Orders album tracks by track number and, on a tie, by title; AlbumTrackItem's factory hands it
 * out, and a null item counts as track 0.
 */
package unnamed;

import java.util.Comparator;

final class AlbumTrackComparator implements Comparator {
    private AlbumTrackComparator() {
    }

    AlbumTrackComparator(byte b) {
        this();
    }

    // By track number, then by title
    @Override
    public final int compare(Object item1, Object item2) {
        AlbumTrackItem trackItem1 = (AlbumTrackItem) item1;
        AlbumTrackItem trackItem2 = (AlbumTrackItem) item2;
        int number1 = 0;
        if (trackItem1 != null) {
            number1 = trackItem1.getTrackNumber();
        }
        int number2 = 0;
        if (trackItem2 != null) {
            number2 = trackItem2.getTrackNumber();
        }
        if (number1 != number2) {
            // Dividing the difference by its absolute value yields only -1 or 1; tracks 3 and 7
            // give -4 / 4 = -1.
            return (number1 - number2) / Math.abs(number1 - number2);
        }
        return trackItem1.getTitle().compareTo(trackItem2.getTitle());
    }
}
