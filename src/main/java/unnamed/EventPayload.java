/*
 * Serializes one named event to bytes and caches the result, so later calls return the same array.
 * The layout is the name as UTF, a short count of params, and then each key and value cut by
 * RequestUtil.truncate with 128 and written as UTF. After the params come the timestamp and a zero
 * long.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

final class EventPayload {
  private long timestamp;
  private String name;
  private Map params;
  private byte [] cachedBytes;

  public EventPayload(String eventName, Map eventParams, long time, boolean paramsOmitted) {
    this.name = eventName;
    this.params = eventParams;
    this.timestamp = time;
  }
  
  public final byte[] toBytes() {
    if (cachedBytes != null) {
      return cachedBytes;
    }
    DataOutputStream stream = null;
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      stream = new DataOutputStream(bytes);
      stream.writeUTF(name);
      // A null map is written as a zero count, the same as an empty map.
      if (params == null) {
        stream.writeShort(0);
      } else {
        stream.writeShort(params.size());
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry entry = (Map.Entry) iterator.next();
          // Keys and values are cast to String; a non-String entry throws ClassCastException,
          // which this method does not catch.
          stream.writeUTF(RequestUtil.truncate((String) entry.getKey(), 128));
          stream.writeUTF(RequestUtil.truncate((String) entry.getValue(), 128));
        }
      }
      stream.writeLong(timestamp);
      stream.writeLong(0L);
      stream.flush();
      this.cachedBytes = bytes.toByteArray();
      return this.cachedBytes;
    } catch (IOException e) {
      // On write failure an empty array is cached, so later calls return it without retrying.
      this.cachedBytes = new byte[0];
    } finally {
      RequestUtil.closeQuietly(stream);
    }
    return this.cachedBytes;
  }
}
