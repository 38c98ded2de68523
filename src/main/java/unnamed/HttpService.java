/*
 * Sends a prepared request over HTTP or HTTPS and hands the outcome to its response object. The
 * shared instance opens a connection to the request's URL, sets the timeout and headers, lets the
 * request build its body and posts it. On status 200 it reads the whole reply and strips the
 * signature field for checking; the reply is parsed only when the signature holds. On any other
 * status it builds a failure JSON from the status code and message. Streams and the connection are
 * closed in the finally block on every path.
 */
package unnamed;

import com.galririx.state.GalririxApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http transport.
 */
public final class HttpService extends RequestService
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static HttpService instance = new HttpService();
    /**
     * One verifier instance is shared by every HTTPS connection opened here.
     */
    private static HostnameVerifier hostnameVerifier = new AcceptAllHostnameVerifier();
    
    private HttpService()
    {
    }

    /**
     * Returns HttpService.
     * 
     *@return HttpService
     */
    public static HttpService getInstance()
    {
        return instance;
    }

    /**
     * Sends the request to its url and passes the reply to the response.
     * 
     *@param request 
     *@param response
     *@throws IOException 
     * @throws JSONException 
     */
    @Override
    public final void execute(Request request, Response response) throws IOException, JSONException
    {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        // Only PdsRequest and PdsResponse are accepted; other types throw ClassCastException here.
        PdsRequest req = (PdsRequest) request;
        PdsResponse resp = (PdsResponse) response;
        OutputStream outStr = null;

        try
        {
            URL url = new URL(req.getUrlPath());
            // The scheme is compared in lower case, so both HTTPS and https get the custom
            // verifier.
            if (url.getProtocol().toLowerCase().equals("https"))
            {
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                https.setHostnameVerifier(hostnameVerifier);
                connection = https;
            }
            else
            {
                connection = (HttpURLConnection) url.openConnection();
            }
            // Limits only the time to connect, 30000 ms or 30 seconds; no read timeout is set
            // here.
            connection.setConnectTimeout(30000);
            connection.setRequestMethod(req.getHttpMethod());
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty(
                    "User-Agent",
                    "Galririx /"
                            + GalririxApplication.getInstance().getVersionName()
                            + "/Platform=" + DeviceUtils.getSdkInt());

            // The body is built only now, after the headers are set, so getRequestBody is read
            // after prepare.
            req.prepare();
            // With a null or empty body nothing is sent and the response object is left untouched;
            // the finally block still disconnects.
            if (req.getRequestBody() == null || req.getRequestBody().length == 0)
            {
                return;
            }

            connection.setDoOutput(true);
            outStr = connection.getOutputStream();
            outStr.write(req.getRequestBody());
            outStr.flush();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                inputStream = connection.getInputStream();
                byte[] buf = new byte[256];
                ByteArrayOutputStream rslt = new ByteArrayOutputStream();
                for (;;)
                {
                    int r = inputStream.read(buf);
                    if (-1 != r)
                    {
                        rslt.write(buf, 0, r);
                    }
                    else
                    {
                        String respond = rslt.toString();
                        // Removes the sig field and its value to leave the text the signature
                        // covers, e.g. {"a":1,"sig":"xyz"} becomes {"a":1}; the unmodified text is
                        // what gets parsed into JSON.
                        String signable = respond.replaceAll(",\"sig\":\".*\"", "");
                        // Replaces the first CRLF and the rest of that line up to a brace with a
                        // single brace, so the signable text starts at the JSON object.
                        signable = signable.replaceFirst("\\r\\n.*\\{", "\\{");
                        JSONObject json = new JSONObject(respond);
                        if (resp.verifySignature(signable, json)) 
                        {
                            resp.parseResponse(json);
                        }
                        break;
                    }
                }
            }
            else
            {
                // Builds a failure reply in the same JSON shape, e.g. 404 with message Not Found
                // gives {"stat":"fail","code":404,"msg":"Not Found"}; no signature check is made
                // on it.
                String respond = "{\"stat\":\"fail\","
                        + "\"code\":" + responseCode + "," + "\"msg\":"
                        + "\"" + connection.getResponseMessage() + "\"}";
                JSONObject json = new JSONObject(respond);
                resp.parseResponse(json);
            }
        }
        finally
        {
            if (connection != null)
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (outStr != null)
                {
                    outStr.close();
                }
                connection.disconnect();
            }
        }
    }
}
