/*
 * A ResourceResponse for a shared ResourceRecord. The record supplies the total bytes, the signing
 * secret and the key for the SharedResourceSyncTask, which is also given the offset.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public class LocalResourceResponse extends ResourceResponse {

  private Callback callback;
  private ResourceRecord session;
  private long offset;

  public LocalResourceResponse(ResourceRecord session, long offset,
      Callback callback) {
    super(session.getTotalBytes());
    this.session = session;
    this.offset = offset;
    // The super constructor called createTask while session was still null and got null, so the
    // task is built again here once session and offset are set.
    this.task = createTask();
    this.callback = callback;
  }

  @Override public final void onPacket(Object body, int dataType, int length)
      throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException, JSONException {

    // Before anything has been loaded for id 0, markSharedResourcesDeleted runs with this offset,
    // ahead of the sync that the super call starts.
    if (this.id == 0 && loadedCount == 0) {
      DatabaseManager.markSharedResourcesDeleted(offset);
    }

    super.onPacket(body, dataType, length);

    if (this.callback != null) {
      getLocalCount();
      getPendingCount();
    }
  }

  @Override public final String getSigningSecret() {
    return this.session.getPassphrase();
  }

  @Override protected final ResourceSyncTask createTask() {
    return this.session != null ? new SharedResourceSyncTask(id, session.getKey(), offset) : null;
  }
}
