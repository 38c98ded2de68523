/*
 * Lookup tables that turn enum constants into small case numbers. Each array has one slot per
 * constant of an enum, is indexed by ordinal(), and holds the number assigned below, or 0 for
 * constants given none. Code that switches through a table reads table[value.ordinal()] and
 * branches on that number instead of on the constant.
 */
package unnamed;

public final class ErrorCodeSwitchMaps
{
  /**
   * Sized from StorageAvailability; this field initializer runs before the static block in textual
   * order, so the block can fill it directly.
   */
  static final int[] $SwitchMap$com$galririx$business$util$DiskUsageUtils$FreeSpaceStatus = new int[StorageAvailability.values().length];
  public static final int[] $SwitchMap$com$galririx$business$communication$enums$HBErrorCode;
  public static final int[] $SwitchMap$com$galririx$business$communication$enums$PDSErrorCode;
  public static final int[] $SwitchMap$com$galririx$business$communication$enums$ResponseType;

  /**
   * Each assignment sits in its own try, so a constant absent at run time throws a
   * NoSuchFieldError that is swallowed; that slot stays 0 and the remaining entries are still
   * filled.
   */
  static
  {
    try {
      $SwitchMap$com$galririx$business$util$DiskUsageUtils$FreeSpaceStatus[StorageAvailability.SPACE_AVAILABLE.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$util$DiskUsageUtils$FreeSpaceStatus[StorageAvailability.NO_SPACE_AVAILABLE.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    // Sized by ServerErrorCode; the five codes listed get 1 to 5 in order, so looking up
    // notEnoughSpace yields 3 and any unlisted code yields 0.
    $SwitchMap$com$galririx$business$communication$enums$HBErrorCode = new int[ServerErrorCode.values().length];
    try {
      $SwitchMap$com$galririx$business$communication$enums$HBErrorCode[ServerErrorCode.fileAccessDenied.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$communication$enums$HBErrorCode[ServerErrorCode.resourceNotFound.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$communication$enums$HBErrorCode[ServerErrorCode.notEnoughSpace.ordinal()] = 3;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$communication$enums$HBErrorCode[ServerErrorCode.incorrectDbVersion.ordinal()] = 4;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$communication$enums$HBErrorCode[ServerErrorCode.incorrectSignature.ordinal()] = 5;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    // Sized by UserErrorCode but given no entries here, so every lookup in it returns 0.
    $SwitchMap$com$galririx$business$communication$enums$PDSErrorCode = new int[UserErrorCode.values().length];
    // Sized by ResponseType; the eight response types below get 1 to 8, for example
    // FileDownloadResponse maps to 4, and every other type maps to 0.
    $SwitchMap$com$galririx$business$communication$enums$ResponseType = new int[ResponseType.values().length];
    try {
      $SwitchMap$com$galririx$business$communication$enums$ResponseType[ResponseType.LogoutResponse.ordinal()] = 1;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$communication$enums$ResponseType[ResponseType.HomeBaseDiscoveryResponse.ordinal()] = 2;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$communication$enums$ResponseType[ResponseType.UrlFileDownloadResponse.ordinal()] = 3;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$communication$enums$ResponseType[ResponseType.FileDownloadResponse.ordinal()] = 4;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$communication$enums$ResponseType[ResponseType.FileUploadResponse.ordinal()] = 5;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$communication$enums$ResponseType[ResponseType.GetResourcesResponse.ordinal()] = 6;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$communication$enums$ResponseType[ResponseType.LTEFileDownloadResponse.ordinal()] = 7;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
    try {
      $SwitchMap$com$galririx$business$communication$enums$ResponseType[ResponseType.SendHBDetailsResponse.ordinal()] = 8;
    } catch (NoSuchFieldError localNoSuchFieldError) {}
  }
}
