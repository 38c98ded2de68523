/*
 * Pairs a bitmap with an int rotation value; both fields are public and mutable.
 */
package unnamed;

import android.graphics.Bitmap;

public final class CachedBitmap
{
	public Bitmap bitmap;
	public int rotation;

	public CachedBitmap() {
	}

	public CachedBitmap(Bitmap bitmap, int rotation) {
		this.bitmap = bitmap;
		this.rotation = rotation;
	}
}
