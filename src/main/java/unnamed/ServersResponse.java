/*
 * Reads a server list into HomeBaseServer objects, each marked owned according to the constructor
 * flag, and reads the has_messages flag. When both pictures_version and pictures are present, it
 * decodes each picture, scales it to the screen density and saves it. Parsing does not depend on
 * isSuccess, only on the data being a JSON object.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.galririx.state.GalririxApplication;
import com.galririx.ui.activities.SelectHBActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServersResponse extends PdsResponse {

  private List servers;
  private int pictureVersion;
  /**
   * Defaults to true when the reply omits has_messages.
   */
  private boolean hasMessages = true;
  private boolean forHomebase;

  public ServersResponse(boolean forHomebase) {
    Logger2.getInstance("Misc." + getClass().getSimpleName());
    servers = new ArrayList();
    this.forHomebase = forHomebase;
  }

  @Override public final void parseResponse(Object data) throws JSONException {
    super.parseResponse(data);

    if (data instanceof JSONObject) {
      JSONObject response = (JSONObject) data;
      if (response.has("servers")) {
        JSONArray serversJson = response.getJSONArray("servers");
        for (int i = 0; i < serversJson.length(); i++) {
          HomeBaseServer server = new HomeBaseServer();
          server.readJson(serversJson.getJSONObject(i));
          server.setOwned(forHomebase);
          servers.add(server);
        }
      }

      if (response.has("has_messages")) {
        hasMessages = response.getBoolean("has_messages");
      }

      if (response.has("pictures_version") && response.has("pictures")) {
        try {
          JSONArray pictures = response.getJSONArray("pictures");
          for (int i = 0; i < pictures.length(); i++) {
            CachedBitmap cachedBitmap = new CachedBitmap();
            JSONObject item = pictures.getJSONObject(i);
            // Each picture's "file" string is turned into bytes through RequestUtil.encodeForPost
            // and decoded as a bitmap; entries that do not decode are skipped.
            byte[] decoded = RequestUtil.encodeForPost(item.getString("file"));
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length, opts);
            if (bitmap == null) continue;
            DisplayMetrics metrics =
                GalririxApplication.getInstance().getResources().getDisplayMetrics();
            // Scales from 160 dpi to the device density, so a 100x50 image on a 320 dpi screen
            // becomes 200x100.
            int newWidth = bitmap.getWidth() * metrics.densityDpi / 160;
            int newHeight = bitmap.getHeight() * metrics.densityDpi / 160;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            bitmap.recycle();
            cachedBitmap.bitmap = scaled;
            // The picture's id is stored in the rotation field of the entry passed to
            // saveHomebasePicture.
            cachedBitmap.rotation = item.getInt("id");
            SelectHBActivity.saveHomebasePicture(cachedBitmap);
          }
          // Set only after every picture is handled. A JSONException in any entry leaves the
          // previous version in place, while pictures saved before the failure stay saved.
          pictureVersion = response.getInt("pictures_version");
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public final List getServers() {
    return servers;
  }

  public final int getPictureVersion() {
    return pictureVersion;
  }

  public final boolean getHasMessages() {
    return hasMessages;
  }
}
