/*
 * Parses a JSON status packet, keeps its "stat" value and signs the packet. Success also requires
 * stat to equal "ok". The params map given to the constructor is only held and returned.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusResponse extends HomeBaseResponse {

  private Map params;
  private String status;

  public StatusResponse(Map params) {
    Logger2.getInstance("Business.P2P." + getClass().getSimpleName());
    this.params = params;
  }

  @Override public final void onPacket(Object data, int dataType, int length)
      throws InvalidKeyException, NoSuchAlgorithmException, JSONException {
    JSONObject result = new JSONObject(new String((byte[]) data));
    status = result.getString("stat");

    List versionInfo = buildVersionInfo();
    versionInfo.add(dataType);
    versionInfo.add(length);
    // Signs the re-serialized JSON text rather than the raw received bytes.
    versionInfo.add(result.toString());
    sign(versionInfo);
  }

  @Override public final boolean isSuccess() {
    return super.isSuccess() && status.equals("ok");
  }

  public final Map getParams() {
    return params;
  }

  @Override public final void cancel() {
  }
}
