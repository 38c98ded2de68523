/*
 * Base for collage row strategies: a subclass supplies a repeating pattern of row kinds 0, 1 and
 * 2, and this class maps a row's kind to a row layout and counts rows, where the kinds hold 3, 4
 * and 5 items.
 */
package unnamed;

import com.galririx.R;

import java.util.HashMap;

abstract class LayoutStrategy {

	public abstract int getColumnCount();

	public abstract int getColumnForPosition(int i);

	public abstract int[] getColumnPattern();

	public abstract double getRatio(int i);

	public final int getLayoutRes(int i) {
		switch (getColumnForPosition(i)) {
		default:
			return R.layout.picture_row_3;

		case 1: // '\001'
			return R.layout.picture_row_4;

		case 2: // '\002'
			return R.layout.picture_row_5;
		}
	}

	/**
	 * Walks the pattern cyclically, subtracting each row's size until the items run out; e.g. 10
	 * items with pattern 0,1,2 give 10-3=7, 7-4=3, 3-5=-2, so 3 rows, and 0 items give 0.
	 */
	public final int countRows(int i) {
		int j = 0;
		if (i == 0)
			return 0;
		int ai[] = getColumnPattern();
		int k = ai.length;
		int l = -1;
		do {
			int i1 = j + 1;
			if (++l >= k)
				l = 0;
			i -= ((Integer) rowSizes.get(Integer.valueOf(ai[l]))).intValue();
			j = i1;
			if (i <= 0)
				return i1;
		} while (true);
	}

	private static final HashMap rowSizes;

	static {
		rowSizes = new HashMap();
		rowSizes.put(Integer.valueOf(0), Integer.valueOf(3));
		rowSizes.put(Integer.valueOf(1), Integer.valueOf(4));
		rowSizes.put(Integer.valueOf(2), Integer.valueOf(5));
	}

	private LayoutStrategy() {
	}

	LayoutStrategy(byte byte0) {
		this();
	}
}
