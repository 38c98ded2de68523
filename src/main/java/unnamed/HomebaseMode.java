/*
 * Modes of HomebasePagerAdapter; MARK_DEFAULT_HB replaces the select button with default controls.
 */
package unnamed;

public enum HomebaseMode
{
  SELECT_HB,
  MARK_DEFAULT_HB
}
