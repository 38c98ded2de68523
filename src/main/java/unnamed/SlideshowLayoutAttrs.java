/*
 * Attribute id array for SlideshowLayout; rowCount and columnCount index into it.
 */
package unnamed;

public final class SlideshowLayoutAttrs
{
  public static final int SlideshowLayout_columnCount = 1;
  public static final int SlideshowLayout_rowCount = 0;
  public static final int[] SlideshowLayout = { 2130771968, 2130771969 };
}
