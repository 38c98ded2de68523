/*
 * Collage strategy cycling row kinds 0, 1, 2, which hold 3, 4 and 5 thumbnails; kind 1 rows get
 * 0.2 of the content height and the others 0.4.
 */
package unnamed;

final class ThreeColumnLayout extends LayoutStrategy {

	public final int getColumnCount() {
		return 3;
	}

	public final int getColumnForPosition(int i) {
		// Row i gets kind i mod 3, e.g. row 4 gets kind 1.
		return i % 3 != 1 ? i % 3 != 2 ? 0 : 2 : 1;
	}

	public final int[] getColumnPattern() {
		return (new int[] { 0, 1, 2 });
	}

	public final double getRatio(int i) {
		switch (i) {
		default:
			return 0.40000000000000002D;

		case 1: // '\001'
			return 0.20000000000000001D;
		}
	}

	private ThreeColumnLayout() {
		super((byte) 0);
	}

	ThreeColumnLayout(byte byte0) {
		this();
	}
}
