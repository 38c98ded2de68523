/*
 * Builds the signed form body that registers this device together with a HomeBaseServer's network
 * endpoints. prepare gathers the stored user and session ids, device kind and name, the server's
 * UUID, local and external address and port, database version, and app and system details into a
 * key-sorted map, adds a signature over those entries and encodes the map as the request body.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Build;

import com.galririx.state.GalririxApplication;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class CreateClientRequest extends PdsRequest {

  private HomeBaseServer client;

  public CreateClientRequest(HomeBaseServer client) {
    this.client = client;
  }

  @Override public final String getUrlPath() {
    return "https://api.mediahub.example/client/create";
  }

  @Override public final void prepare() {
    Map params = new TreeMap();
    params.put("uid", AppPreferences.getStoredUserId());
    params.put("ctype", ByteFormatter.isTablet() ? "2" : "1");
    params.put("cname", Build.DEVICE);
    params.put("sid", AppPreferences.getSessionId());
    params.put("uuid", client.getUuid());
    params.put("lport", String.valueOf(client.getLocalPort()));
    params.put("lip", client.getLocalIp());
    params.put("eip", client.getExternalIp());
    params.put("eport", String.valueOf(client.getExternalPort()));
    params.put("dbversion", client.getDbVersion());
    params.put("cid", "Android-1.0");
    params.put("sysinfo", "Android " + System.getProperty("os.version"));
    // If the version name lookup throws, appversion is left out and the signature covers only the
    // remaining keys.
    try {
      params.put("appversion", GalririxApplication.getInstance().readVersionName());
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    params.put("locale", Locale.getDefault().toString());
    // sig must be added after every other entry, because buildSignedQuery is computed from the
    // keys present at this moment.
    params.put("sig", buildSignedQuery(params));
    requestBody = buildQueryString(params).getBytes();
  }

  @Override public final Response getResponse() {
    return (PdsResponse) mResponse;
  }
}
