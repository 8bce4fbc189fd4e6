package testutil

import android.os.Looper
import com.lzy.okgo.OkGo
import com.lzy.okgo.https.HttpsUtils
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import javax.net.ssl.HttpsURLConnection

/** The server stand-in for tests: started once per JVM, back to its seed before each test. */
object StandIn {
    /**
     * Also gives OkGo a client with the TLS set-up of app.net.HttpClientFactory.configure (any certificate, host names
     * checked by the platform's verifier); use configure itself once app/net is in the build.
     */
    fun fresh() {
        StubServer.start()
        StubServer.reset()
        val ssl = HttpsUtils.getSslSocketFactory()
        OkGo.getInstance().setOkHttpClient(
            OkHttpClient.Builder().sslSocketFactory(ssl.sSLSocketFactory, ssl.trustManager)
                .hostnameVerifier { host, session -> HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session) }
                .build()
        )
    }

    /** Runs the main looper until done() holds (requests answer on a background thread, then post to main). */
    fun awaitMain(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "timed out waiting for the main thread" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
