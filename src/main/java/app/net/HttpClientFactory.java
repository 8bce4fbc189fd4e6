/*
 * Builds OkHttp clients with caller-given or fixed 30-second timeouts, a logging interceptor set
 * to log nothing, and a single cookie jar shared by every client. The static cookieJar is created
 * on the first createClient or configure call with in-memory storage, so cookies last only for the
 * process. configure also installs ValidatingTrustManager and DefaultHostnameVerifier, then hands
 * the client to the OkGo singleton with retries and caching off.
 */
package app.net;

import android.app.Application;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/*
 * A factory to facilitate the creation of HttpClients
 */
public class HttpClientFactory {
    /**
     * Assigning a jar before the first call makes every later client use it instead of the
     * in-memory default.
     */
    public static CookieJar cookieJar;

    /**
     * Timeouts are in milliseconds, and OkHttp treats 0 as no timeout; createClient(10000, 20000,
     * 20000) allows 10 s to connect and 20 s per read or write.
     */
    public static OkHttpClient createClient(
            long connectTimeMillis,
            long readTimeMillis,
            long writeTimeMillis) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT).setLevel(HttpLoggingInterceptor.Level.NONE));
        builder.readTimeout(readTimeMillis, TimeUnit.MILLISECONDS);
        builder.writeTimeout(writeTimeMillis, TimeUnit.MILLISECONDS);
        builder.connectTimeout(connectTimeMillis, TimeUnit.MILLISECONDS);
        if (cookieJar == null) {
            cookieJar = new com.lzy.okgo.cookie.CookieJarImpl(new com.lzy.okgo.cookie.store.MemoryCookieStore());
        }

        builder.cookieJar(cookieJar);
        return builder.build();
    }

    /*
     * Builds a client with 30 second timeouts and hands it to the shared
     * OkGo instance, with no retries and no caching
     */
    public static void configure(Application application) {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.addInterceptor(new HttpLoggingInterceptor(HttpLoggingInterceptor.Logger.DEFAULT).setLevel(HttpLoggingInterceptor.Level.NONE));

        long timeout = 30000;
        builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);

        if (cookieJar == null) {
            cookieJar = new com.lzy.okgo.cookie.CookieJarImpl(new com.lzy.okgo.cookie.store.MemoryCookieStore());
        }
        builder.cookieJar(cookieJar);

        // The socket factory is built around ValidatingTrustManager, so server chains are checked
        // by that class.
        com.lzy.okgo.https.HttpsUtils.SSLParams sslConfig = com.lzy.okgo.https.HttpsUtils.getSslSocketFactory(new ValidatingTrustManager());
        builder.sslSocketFactory(sslConfig.sSLSocketFactory, sslConfig.trustManager);
        builder.hostnameVerifier(new DefaultHostnameVerifier());

        // Configures the process-wide OkGo instance; calling configure again replaces its client
        // but keeps the same cookie jar.
        com.lzy.okgo.OkGo.getInstance()
                .init(application)
                .setOkHttpClient(builder.build())
                .setRetryCount(0)
                .setCacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
    }

    /*
     * Verifies host names with the platform's default verifier
     */
    public static class DefaultHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Looks up the platform default at each call, so a later
            // HttpsURLConnection.setDefaultHostnameVerifier changes the answers.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /*
     * Checks the validity dates of the server chain, then the platform's
     * default trust store
     */
    public static class ValidatingTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(
                X509Certificate[] chain,
                String authType) throws CertificateException {
            // Any failure, including an expired or not-yet-valid certificate, a missing algorithm
            // or a rejection by the default manager, is rewrapped as a CertificateException.
            try {
                for (X509Certificate certificate : chain) {
                    certificate.checkValidity();
                }
                TrustManagerFactory factory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted roots.
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        ((X509TrustManager) manager).checkServerTrusted(chain, authType);
                        // Only the first X509TrustManager is consulted; if it returns normally,
                        // the chain is accepted.
                        return;
                    }
                }
                throw new CertificateException("No default X509TrustManager");
            } catch (Exception ex) {
                throw new CertificateException(ex);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
