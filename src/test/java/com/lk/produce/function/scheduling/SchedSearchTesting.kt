package com.lk.produce.function.scheduling

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.common2.AppFacade
import app.common2.BaseApp
import app.prefs.Prefs
import com.lk.produce.core.userInfo.LoginHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testutil.Screens
import testutil.StandIn

/** Shared set-up of the scheduling/search/camera tests: a fresh stand-in and admin logged in with a real session. */
object SchedSearchTesting {
    fun loginAdmin() {
        StandIn.fresh()
        val app = RuntimeEnvironment.getApplication()
        BaseApp.instance = app as? BaseApp ?: BaseApp().also {
            // Until the app's own Application is the test application: a BaseApp over it, as the shared helpers need.
            val attach = android.content.ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", android.content.Context::class.java)
            attach.isAccessible = true
            attach.invoke(it, app)
        }
        Prefs.attach(app)
        AppFacade.init(app)
        LoginHelper.clear()
        val store = StubServer.store()
        val token = store.login(store.find("users", "username", "admin"))
        Prefs.putString("userInfo", """{"userId":1,"token":"$token","name":"管理员","username":"admin"}""")
    }

    fun texts(activity: Activity): List<String> = Screens.texts(activity.window.decorView)

    /** Waits until some text on the screen contains [part]. */
    fun awaitText(activity: Activity, part: String) = try {
        StandIn.awaitMain { texts(activity).any { it.contains(part) } }
    } catch (e: IllegalStateException) {
        throw AssertionError("\"$part\" not shown; the screen shows ${texts(activity)}")
    }

    fun type(view: View, text: String) {
        (view as TextView).text = text
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
