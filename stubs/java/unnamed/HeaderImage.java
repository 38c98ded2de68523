/*
 * Stand-in for the Flurry AppCircle SDK's catalog header image (unnamed.HeaderImage).
 */
package unnamed;

public class HeaderImage {

	public byte[] imageData;
	/** In dp. */
	public int width;
	public int height;
}
