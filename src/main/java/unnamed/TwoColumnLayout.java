/*
 * Collage strategy alternating row kinds 0 and 1, which hold 3 and 4 thumbnails, with every row
 * about a third of the content height.
 */
package unnamed;

final class TwoColumnLayout extends LayoutStrategy {

	public final int getColumnCount() {
		return 2;
	}

	public final int getColumnForPosition(int i) {
		return i % 2 != 1 ? 0 : 1;
	}

	public final int[] getColumnPattern() {
		return (new int[] { 0, 1 });
	}

	public final double getRatio(int i) {
		return 0.3333333432674408D;
	}

	private TwoColumnLayout() {
		super((byte) 0);
	}

	TwoColumnLayout(byte byte0) {
		this();
	}
}
