/*
 * Downloads over HTTP GET, using the ShareInfoTask's file name as the URL, and streams the body to
 * a DownloadResponse. Bytes already downloaded are skipped first. Each read of up to 50 KB is then
 * passed to onPacket with the content length and counted through onIntReceived. cb.cancel runs in
 * the finally block whether the download ends normally or with an error.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Used to fetch packets from HTTP source
 */
public final class HttpFileDownloader extends RequestService {

  private static String METHOD = "GET";

  private byte[] buffer;

  public HttpFileDownloader() {
    Logger2.getInstance("Business.P2P.Service." + getClass().getSimpleName());
    buffer = new byte[1024 * 50];
  }

  public static RequestService create() {
    return new HttpFileDownloader();
  }

  @Override final void execute(Request request, Response response) throws IOException {
    ShareInfoTask job = (ShareInfoTask) request;
    DownloadResponse cb = (DownloadResponse) response;
    InputStream is = null;
    try {
      HttpURLConnection connection =
          (HttpURLConnection) new URL(job.getFileName()).openConnection();
      connection.setRequestMethod(METHOD);
      connection.connect();
      is = connection.getInputStream();
      int length = connection.getContentLength();
      // Resumes by discarding getDownloadedSize bytes. When skip returns 0, a single read checks
      // for end of stream, so a body shorter than the offset ends the loop instead of spinning.
      long toSkip = cb.getDownloadedSize();
      while (toSkip > 0) {
        long skipped = is.skip(toSkip);
        if (skipped <= 0) {
          if (is.read() < 0) break;
          skipped = 1;
        }
        toSkip -= skipped;
      }
      int read;
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      while ((read = is.read(buffer)) > 0) {
        baos.write(buffer, 0, read);
        cb.onPacket(baos.toByteArray(), 1, length);
        baos.reset();
        cb.onIntReceived(read);
      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      cb.cancel();
      if (is != null) is.close();
    }
  }
}
