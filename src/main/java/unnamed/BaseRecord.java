package unnamed;

/**
 * Common supertype for PairRecord, DataRecord and ThemeBlockEntry; it declares nothing itself.
 */
abstract class BaseRecord {
  // Empty, must be extended
}
