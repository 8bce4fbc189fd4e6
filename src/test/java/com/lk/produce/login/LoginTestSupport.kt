package com.lk.produce.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.common2.BaseApp
import com.example.commonsdk.widget.CommonTitleView
import com.lk.produce.R
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.login.entity.LoginEntity
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testutil.StandIn

/** The stand-in fresh, the app's own client set-up, nobody logged in. */
fun freshLoggedOut() {
    StandIn.fresh()
    LoginHelper.logout()
    ShadowToast.reset()
}

/** Logs in through the stand-in as the app does after user/mobileLogin. */
fun loginAs(username: String, pwd: String) {
    var entity: LoginEntity? = null
    OkGo.post<BaseResp<LoginEntity>>(HttpConstants.BASE_URL + "user/mobileLogin").tag("test-login")
        .upJson("""{"username":"$username","pwd":"$pwd"}""")
        .execute(object : BusCallback<BaseResp<LoginEntity>>() {
            override fun onBusinessSuccess(response: Response<BaseResp<LoginEntity>>, isCache: Boolean?) {
                entity = response.body().data
            }
        })
    StandIn.awaitMain { entity != null }
    LoginHelper.login(entity!!)
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

fun standInTable(name: String) = StubServer.store().table(name)

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

val app: BaseApp get() = RuntimeEnvironment.getApplication() as BaseApp

fun Activity.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.view(id: Int): View = findViewById(id)

/** The title bar's right icon, once checked to draw at least 20 dp inside its padding, where a finger sees it. */
fun Activity.titleIcon(): ImageView {
    val icon = findViewById<CommonTitleView>(R.id.common_title).getRightIconIv()
    org.junit.Assert.assertTrue(icon.height - icon.paddingTop - icon.paddingBottom >= 20 * resources.displayMetrics.density)
    return icon
}

/** StandIn.awaitMain, naming the latest message on the screen when it times out. */
fun await(done: () -> Boolean) = try {
    StandIn.awaitMain(8_000, done)
} catch (e: IllegalStateException) {
    throw AssertionError("timed out; latest message: " + latestToast())
}
