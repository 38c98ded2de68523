/*
 * Names the four actions ActionPredicate can test a transfer item for.
 */
package unnamed;

public enum TransferAction
{
  CAN_BE_PAUSED, CAN_BE_RESUMED, CAN_BE_CANCELED, CAN_BE_REMOVED;
}
