package testutil

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Waits that move the main looper's clock on (delayed posts, frames) at about the pace of the real one: the HTTP
 * client's timeouts run on the same clock, so a faster one would time out requests still in flight.
 */
object Clocked {
    fun await(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "timed out waiting for the main thread" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    fun awaitText(activity: Activity, part: String) = try {
        await { Screens.texts(activity.window.decorView).any { it.contains(part) } }
    } catch (e: IllegalStateException) {
        throw AssertionError("\"$part\" not shown; the screen shows ${Screens.texts(activity.window.decorView)}")
    }

    /** Pulls [list] down as a finger would (its header's drag and release, which fires its refresh listener) and waits for the refresh to end. */
    fun pull(list: com.lk.produce.widget.SwipeRefreshRecyclerView) {
        check(list.refreshView.autoRefresh())
        await { list.refreshView.state == com.scwang.smart.refresh.layout.constant.RefreshState.None }
    }

    /** The first list under [root] whose adapter is an [adapterClass]. */
    fun list(root: View, adapterClass: Class<*>): RecyclerView? {
        if (root is RecyclerView && adapterClass.isInstance(root.adapter)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) list(root.getChildAt(i), adapterClass)?.let { return it }
        return null
    }
}
