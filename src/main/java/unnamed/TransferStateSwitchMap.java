/*
 * Maps each TransferState ordinal to a case number: TimedOut 1, Paused 2, Transferred 3, None 4,
 * and every other state 0. A constant missing at run time is skipped through the NoSuchFieldError
 * catch.
 */
package unnamed;

public final class TransferStateSwitchMap
{
  public static final int[] switchMap = new int[TransferState.values().length];
  
  static
  {
    try {
      switchMap[TransferState.TimedOut.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError1) {}
    try {
      switchMap[TransferState.Paused.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError2) {}
    try {
      switchMap[TransferState.Transferred.ordinal()] = 3;
    } catch (NoSuchFieldError localNoSuchFieldError3) {}
    try {
      switchMap[TransferState.None.ordinal()] = 4;
    } catch (NoSuchFieldError localNoSuchFieldError4) {}
  }
}
