/*
 * Plain holder of a count with a key and a value string, all unset until assigned.
 */
package unnamed;

final class PairRecord extends BaseRecord
{
  int count;
  String key;
  String value;

  PairRecord()
  {
  }
}
