/*
 * Receives JSON resource listings for a parent id, counts them, signs each packet's type, length
 * and text, and passes the listing to a ResourceSyncTask. Subclasses can supply a different task
 * by overriding createTask, which the constructor calls.
 */
package unnamed;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceResponse extends HomeBaseResponse implements ItemCounts {

  private Logger2 logger = Logger2.getInstance("Misc." + getClass().getSimpleName());

  protected ResourceSyncTask task;
  protected long id;
  /**
   * Stays -1 until the first non-empty packet sets it from mcount; optInt yields 0 when mcount is
   * absent.
   */
  private int totalCount = -1;
  protected int loadedCount;

  @Override
  public void onPacket(Object body, int dataType, int length)
      throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException, JSONException {
    String result = new String((byte[]) body);
    logger.info("Resources length : " + result.length());
    // Empty packets are skipped and change no counts or tasks.
    if (!TextUtils.isEmpty(result)) {
      JSONObject responseObject = new JSONObject(result);
      JSONArray resources = responseObject.getJSONArray("res");
      loadedCount += resources.length();
      totalCount = responseObject.optInt("mcount");

      long startTime = System.currentTimeMillis();

      List info = buildVersionInfo();
      info.add(dataType);
      info.add(length);
      info.add(result);
      this.sign(info);
      task.syncResources(responseObject);
      AppPreferences.setRecentCount(responseObject.optInt("recents"));
    }
  }

  public ResourceResponse(long parent) {
    id = parent;
    task = createTask();
  }

  @Override public final void cancel() throws InterruptedException {
    task.stop();
  }

  protected ResourceSyncTask createTask() {
    return new ResourceSyncTask(id);
  }

  @Override public final int getLocalCount() {
    return task.getCount();
  }

  @Override public final int getRemoteCount() {
    return loadedCount;
  }

  @Override public final int getPendingCount() {
    // Adds loaded and total counts, so 30 loaded with mcount 100 gives 130; before any packet the
    // result is 0 + -1 = -1.
    return loadedCount + totalCount;
  }
}
