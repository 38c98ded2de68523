/*
 * Handles replies tied to one TransferItem. A type 221 packet is read as text and signed together
 * with its type and length, and a type 255 message carries a JSON error.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LteDownloadResponse extends HomeBaseResponse {

  private TransferItem transfer;

  public LteDownloadResponse(TransferItem transfer) {
    this.transfer = transfer;
  }

  @Override public final void onPacket(Object data, int dataType, int length)
      throws InvalidKeyException, NoSuchAlgorithmException {
    byte[] body = (byte[]) data;
    List versionInfo;
    // Packet types other than 221 are ignored.
    switch (dataType) {
      case 221:
        String result = new String(body);
        versionInfo = buildVersionInfo();
        versionInfo.add(dataType);
        versionInfo.add(length);
        versionInfo.add(result);
        this.sign(versionInfo);
        break;
    }
  }

  @Override public final void onResponse(Object data, int msgType) throws JSONException {
    switch (msgType) {
      // errorCode and errorMessage are set from the "code" and "msg" fields before the throw, so a
      // caller that catches ErrorResponseException can read both. Other message types are ignored.
      case 255: {
        JSONObject error = new JSONObject(new String((byte[]) data));
        errorCode = ServerErrorCode.fromCode(error.getInt("code"));
        errorMessage = error.getString("msg");
        throw new ErrorResponseException("Error recieved while downloading to LTE." + errorMessage);
      }
    }
  }

  public final TransferItem getTransfer() {
    return transfer;
  }

  @Override public final void cancel() {
  }
}
