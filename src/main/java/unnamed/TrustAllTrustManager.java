/*
 * Supplies one TLS socket factory, created lazily and shared across callers. It is built from an
 * SSLContext initialised with null key and trust manager arguments and a new SecureRandom.
 */
package unnamed;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllTrustManager implements X509TrustManager
{
    private static SSLSocketFactory socketFactory = null;

    TrustAllTrustManager()
    {
        Logger2.getInstance("Business." + this.getClass().getSimpleName());
    }

    /**
     * Synchronized so concurrent first calls create only one factory; later calls return the
     * cached one.
     */
    public final static synchronized SSLSocketFactory getSocketFactory() throws KeyManagementException, NoSuchAlgorithmException
    {
        if (socketFactory == null)
        {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key and trust manager arguments make the context use the platform's default
            // managers.
            context.init(null, null, new SecureRandom());
            socketFactory = context.getSocketFactory();
        }
        return socketFactory;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType)
    {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
    {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        return null;
    }
}
