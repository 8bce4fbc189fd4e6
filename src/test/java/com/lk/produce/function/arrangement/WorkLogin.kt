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
        val store = StubServer.store()
        val token = store.login(store.find("users", "userId", 1))
        Prefs.putString2("userInfo", """{"userId":1,"name":"管理员","username":"admin","token":"$token"}""")
        LoginHelper.curWorkMUser = UserDtoDTo("管理员", 1, 0)
    }

    /** Idles the main looper until the activity shows [text]. */
    fun awaitText(activity: Activity, text: String) {
        try {
            StandIn.awaitMain { Screens.texts(activity.window.decorView).any { it.contains(text) } }
        } catch (e: IllegalStateException) {
            throw AssertionError("\"$text\" not shown; the screen shows: ${Screens.texts(activity.window.decorView)}", e)
        }
    }

    fun texts(root: View) = Screens.texts(root)
}
