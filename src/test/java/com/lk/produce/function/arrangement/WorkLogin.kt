package com.lk.produce.function.arrangement

import android.app.Activity
import android.view.View
import app.prefs.Prefs
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.entity.UserDtoDTo
import stubserver.StubServer
import testutil.Screens
import testutil.StandIn

/** Signs the seeded admin in (a stand-in session, the app's stored login) for the work screens' tests. */
object WorkLogin {
    fun admin() {
        StandIn.fresh()
        // Work screens an earlier test left open (never destroyed, so still subscribed) get none of this test's events.
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        signIn(1, "管理员", "admin")
        val db = app.offline.LocalDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
        for (table in arrayOf("work_plan_offline_submit", "work_plan_offline_save", "target_offline_table")) {
            db.delete(table, null, null)
        }
    }

    /** Signs a seeded user in: a stand-in session and the app's stored login. */
    fun signIn(userId: Int, name: String, username: String) {
        val store = StubServer.store()
        val token = store.login(store.find("users", "userId", userId))
        LoginHelper.clear()
        Prefs.putString("userInfo", """{"userId":$userId,"name":"$name","username":"$username","token":"$token"}""")
        LoginHelper.curWorkMUser = UserDtoDTo(name, userId, 0)
    }

    /** Takes the network away; the call returned brings it back. */
    fun offline(): () -> Unit {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val connectivity = org.robolectric.Shadows.shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java))
        val network = app.getSystemService(android.net.ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        return { connectivity.setActiveNetworkInfo(network) }
    }

    /** Runs the main looper, its clock moving on (clicks and pickers post with a delay), until done() holds. */
    fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 30_000_000_000L
        while (!done()) {
            check(System.nanoTime() < end) { "timed out waiting for the main thread" }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Idles the main looper until the activity shows [text]. */
    fun awaitText(activity: Activity, text: String) {
        try {
            await { Screens.texts(activity.window.decorView).any { it.contains(text) } }
        } catch (e: IllegalStateException) {
            throw AssertionError("\"$text\" not shown; the screen shows: ${Screens.texts(activity.window.decorView)}", e)
        }
    }

    fun texts(root: View) = Screens.texts(root)
}
