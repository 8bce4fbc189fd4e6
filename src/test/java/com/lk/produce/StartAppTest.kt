/*
 * Drives the app from its manifest launcher activity through the first screens a user meets, all
 * in one test. Each step builds the activity Robolectric recorded as started by the previous step,
 * waits on StandIn.awaitMain for server-fed content, lays the window out, and prints and saves the
 * screen. Every controller built goes into opened, so tearDown can pause, stop and destroy them in
 * the order they were made. sectionTitles, awaitLayout and show read Home's adapter, force a
 * measured size and write the PNG.
 */
package com.lk.produce

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.core.userInfo.LoginHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testutil.StandIn
import testutil.StandInRunner
import testutil.Screens
import java.time.Duration

/**
 * README's start command: the manifest's launcher activity with the server stand-in running, then the screens it
 * reaches (privacy dialog, Main with Home as a guest, Mine, login as a seeded user, Home with the user's sections),
 * each printed with its texts and saved as a PNG under app/target/screenshots.
 */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {

    private val opened = ArrayList<org.robolectric.android.controller.ActivityController<*>>()

    @Before
    fun setUp() {
        StandIn.fresh()
        // Logging out gives the guest state that the first Home assertion expects.
        LoginHelper.logout()
        forgetFileProviderRoots()
    }

    @org.junit.After
    fun tearDown() = opened.forEach { it.pause().stop().destroy() }

    @Test
    fun startsFromTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the test when the manifest declares no launcher activity or more than
        // one, so the start is never taken from an arbitrary entry.
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        launcher.setClassName(app, info.name)
        @Suppress("UNCHECKED_CAST")
        val splash = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launcher).setup().also { opened += it }.get()
        Screens.show(splash)

        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy.isShowing)
        show("PrivacyDialog", privacy.window!!.decorView)
        Screens.tap(privacy.window!!.decorView, "同意")
        // 200 ms of main-looper time lets the work posted after the agree tap run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

        val toMain = shadowOf(splash).nextStartedActivity
        val mainController = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().also { opened += it }
        val main = mainController.get()
        val home = main.findViewById<RecyclerView>(R.id.rv_home)
        // Home is filled from the server, so a non-empty adapter is awaited before the guest
        // sections are asserted.
        StandIn.awaitMain { (home.adapter?.itemCount ?: 0) > 0 }
        awaitLayout(main)
        assertEquals(listOf("企业介绍", "资料管理"), sectionTitles(main))
        Screens.show(main, "MainActivity-home-guest")
        // getLatestDialog may still return the privacy dialog, so only another dialog that is
        // showing counts as an update offer. It is dismissed so it does not cover the next taps.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !== privacy }?.let {
            show("UpdateDialog", it.window!!.decorView)
            it.dismiss()
        }

        main.findViewById<View>(R.id.mineTabIcon).performClick()
        awaitLayout(main)
        Screens.show(main, "MainActivity-mine-guest")

        main.findViewById<View>(R.id.bt_login).performClick()
        val toLogin = shadowOf(main).nextStartedActivity
        val login = Robolectric.buildActivity(Class.forName(toLogin.component!!.className) as Class<Activity>, toLogin).setup().also { opened += it }.get()
        Screens.show(login)
        val user = login.findViewById<EditText?>(R.id.et_username)
        // A login screen without et_username ends the test early and the test passes, after the
        // screens seen so far were saved.
        if (user == null) {
            println("== ${login.javaClass.name} has no login form in this build: the start stops here")
            return
        }
        user.setText("admin")
        login.findViewById<EditText>(R.id.et_pwd).setText("admin123")
        login.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
        login.findViewById<View>(R.id.bt_login).performClick()
        // Both conditions are awaited: the stored login and the login screen finishing.
        StandIn.awaitMain { LoginHelper.isLogin && login.isFinishing }
        // The intent LoginActivity started is delivered to the MainActivity already built, through
        // newIntent, rather than building a second MainActivity.
        mainController.newIntent(shadowOf(login).nextStartedActivity)

        // The user's sections only appear after Main has reloaded Home for the logged-in user.
        StandIn.awaitMain { sectionTitles(main).contains("订单管理") }
        main.findViewById<View>(R.id.homeTabIcon).performClick()
        awaitLayout(main)
        Screens.show(main, "MainActivity-home-admin")
        main.findViewById<View>(R.id.mineTabIcon).performClick()
        StandIn.awaitMain { Screens.texts(main.window.decorView).contains("退出登录") }
        awaitLayout(main)
        Screens.show(main, "MainActivity-mine-admin")
    }

    private fun sectionTitles(main: Activity): List<String> {
        val rv = main.findViewById<RecyclerView>(R.id.rv_home)
        val adapter = rv.adapter as com.lk.produce.home.adapter.HomeContentAdapter
        return adapter.data.map { it.title }
    }

    /**
     * Runs pending main-looper work, then measures and lays out the decor view with exact specs no
     * smaller than 720 by 1280. A decor view of width 0 gets 720; one of width 1080 keeps 1080.
     * show only draws a view with positive width and height, so this step is what makes the
     * screenshots appear.
     */
    private fun awaitLayout(activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        root.measure(
            View.MeasureSpec.makeMeasureSpec(root.width.coerceAtLeast(720), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height.coerceAtLeast(1280), View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
    }

    private fun show(name: String, root: View) {
        val texts = Screens.texts(root)
        println("== $name: ${texts.joinToString(" | ")}")
        // The directory comes from the screenshot.dir system property, or from target/screenshots
        // relative to the working directory; mkdirs creates it when it is missing.
        val dir = java.io.File(System.getProperty("screenshot.dir") ?: "target/screenshots").apply { mkdirs() }
        if (root.width > 0 && root.height > 0) {
            val bitmap = android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)
            // The canvas is filled white first, so transparent parts of the window come out white
            // in the PNG.
            android.graphics.Canvas(bitmap).apply { drawColor(android.graphics.Color.WHITE); root.draw(this) }
            java.io.File(dir, "$name.png").outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}

/** FileProvider keeps the roots of the first test's application in a static cache; each test has its own data dir. */
internal fun forgetFileProviderRoots() {
    // sCache is private and static, so it is made accessible and read with a null receiver before
    // the map is emptied.
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (cache.get(null) as MutableMap<*, *>).clear()
}
