package testutil

import android.os.Looper
import app.net.HttpClientFactory
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The server stand-in for tests: started once per JVM, back to its seed before each test. */
object StandIn {
    /** Starts (once per JVM) and resets the stand-in, and sets up the shared client as the app does at its start. */
    fun fresh() {
        StubServer.start()
        // Requests an earlier test left running deliver nothing to this one (a cancelled request's answers are dropped
        // on the main thread), and their calls end before the reset, so none meets this test's fresh state.
        val okGo = com.lzy.okgo.OkGo.getInstance()
        @Suppress("UNCHECKED_CAST")
        val running = com.lzy.okgo.OkGo::class.java.getDeclaredField("running").apply { isAccessible = true }
            .get(okGo) as MutableList<com.lzy.okgo.request.base.Request<*, *>>
        synchronized(running) { running.toList() }.forEach { it.cancel() }
        val end = System.nanoTime() + 10_000_000_000
        while (okGo.okHttpClient.dispatcher().runningCallsCount() > 0 && System.nanoTime() < end) Thread.sleep(5)
        StubServer.reset()
        HttpClientFactory.configure(RuntimeEnvironment.getApplication())
    }

    /** Runs the main looper until done() holds (requests answer on a background thread, then post to main). */
    fun awaitMain(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "timed out waiting for the main thread" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
