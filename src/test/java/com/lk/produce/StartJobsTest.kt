/*
 * Checks the jobs of the start path, one test each, with StandIn reset and the user logged out
 * before every test. Activities are built with open, which records each controller so tearDown can
 * destroy it. Logging in goes through loginAs, which calls the server directly and hands the
 * answer to LoginHelper. offeredUpdate and clickRow share the Mine-tab steps of the two update
 * tests. The assertions read what Robolectric recorded (next started activity or service, latest
 * dialog and toast) and what the StubServer store holds.
 */
package com.lk.produce

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.privacy2.PrivacyManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.core.umeng.push.PushHelper
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.home.adapter.HomeContentAdapter
import com.lk.produce.home.entity.HomeEntity
import com.lk.produce.login.entity.LoginEntity
import com.lk.produce.mine.entity.ItemMineEntity
import com.lk.produce.update.DownloadUpdateService
import com.lzy.okgo.OkGo
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testutil.StandIn
import testutil.StandInRunner
import java.time.Duration

/** The start path's jobs: privacy on first start, Main's tabs, Home's sections, Mine's items, update, push clicks. */
@RunWith(StandInRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartJobsTest {
    /**
     * A getter, so every use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        StandIn.fresh()
        LoginHelper.logout()
        forgetFileProviderRoots()
    }

    /** Activities left alive would stay in the app's activity stack for the next test. */
    @After
    fun tearDown() = opened.forEach { it.pause().stop().destroy() }

    /**
     * setup() takes the activity through create, start and resume. The controller is returned so a
     * test can pause and resume it later.
     */
    private fun <T : android.app.Activity> open(cls: Class<T>, intent: android.content.Intent? = null) =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }

    @Test
    fun splashAsksPrivacyOnceThenOpensMain() {
        val splash = open(SplashActivity::class.java).get()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.privacy_confirm_btn).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(PrivacyManager.hasAgreedPrivacy())
        // Agreeing both stores the choice and starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // On a second start after agreement, the latest dialog is still the first one, so no new
        // privacy dialog was created. MainActivity is started once 600 ms of looper time have
        // passed.
        val again = open(SplashActivity::class.java).get()
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun mainSwitchesTabsAndLeavesOnSecondBack() {
        val main = startMain().get()
        main.findViewById<View>(R.id.mineTabIcon).performClick()
        assertTrue(main.findViewById<View>(R.id.mineTabIcon).isSelected)
        assertTrue(main.findViewById<View>(R.id.rv_mine_list).isShown)
        main.findViewById<View>(R.id.mineTabIcon).performClick()
        assertTrue(main.findViewById<View>(R.id.mineTabIcon).isSelected)

        // The first back press leaves the activity open; only the second finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeShowsGuestThenUserSectionsAndOpensItems() {
        val controller = startMain()
        val main = controller.get()
        val adapter = main.findViewById<RecyclerView>(R.id.rv_home).adapter as HomeContentAdapter
        StandIn.awaitMain { adapter.data.isNotEmpty() }
        assertEquals(listOf("企业介绍", "资料管理"), adapter.data.map { it.title })
        // As a guest, a work-summary entry sends the user to LoginActivity.
        adapter.handleEntityClick(item(adapter.data, "APP:workManage:workSummary:*"))
        assertEquals("com.lk.produce.login.ui.LoginActivity", shadowOf(main).nextStartedActivity.component!!.className)

        loginAs("admin", "admin123")
        StandIn.awaitMain { adapter.data.any { it.title == "订单管理" } }
        // After login the home holds 8 sections instead of the guest's 2.
        assertEquals(8, adapter.data.size)
        // Pausing and resuming runs onPause and onResume again. The badge count for types 1 to 4
        // is then awaited at 2, and, back on the Home tab, shown on the work-summary entry.
        controller.pause().resume()
        StandIn.awaitMain { badge().getType1To4Count() == 2 }
        main.findViewById<View>(R.id.homeTabIcon).performClick()
        StandIn.awaitMain { item(adapter.data, "APP:workManage:workSummary:*").badgeCount == 2 }

        adapter.handleEntityClick(item(adapter.data, "APP:ERPSystem:salesContract:select"))
        assertEquals("com.lk.produce.function.contract.OrderListActivity", shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun mineShowsItemsByPermissionAndLogsOut() {
        loginAs("admin", "admin123")
        val main = startMain().get()
        main.findViewById<View>(R.id.mineTabIcon).performClick()
        val list = main.findViewById<RecyclerView>(R.id.rv_mine_list)
        StandIn.awaitMain { mineItems(list).contains("退出登录") }
        // Mine's rows are compared by permission key in display order, so a missing or reordered
        // row fails here.
        assertEquals(listOf("amend", "APP:person:invite", "about", "privacy", "updateVersion", "internal_version_update", "exit"),
            (list.adapter as com.lk.produce.mine.adapter.MineBaseAdapter).data.map { it.permission })

        // The token is read before logout, so the server can afterwards be checked for having
        // dropped that session.
        val token = LoginHelper.token
        clickRow(list, "退出登录")
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // The confirmation is an AlertDialog; its positive button carries out the logout.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.awaitMain { !LoginHelper.isLogin }
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(StubServer.store().sessions.containsKey(token))
    }

    @Test
    fun mineUpdateDownloadsTheNewApk() {
        val (_, dialog) = offeredUpdate("版本更新")
        val shown = testutil.Screens.texts(dialog.window!!.decorView)
        // The offer shows the release notes of the stored version together with a cancel button.
        assertTrue(shown.any { it.contains("首页改版") } && shown.contains("取消"))
        dialog.findViewById<View>(R.id.confirmTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val service = shadowOf(app).nextStartedService
        assertEquals(DownloadUpdateService::class.java.name, service.component!!.className)
        // The extras are compared as one string, which only needs the apk file name to appear
        // somewhere in them.
        assertTrue(service.extras.toString().contains("lkworld_1.1.apk"))
    }

    @Test
    fun internalUpdateTappedAgainWhileDownloadingOffersNoSecondDialog() {
        val (list, first) = offeredUpdate("内测版本更新")
        first.findViewById<View>(R.id.confirmTv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(app).nextStartedService.extras.toString().contains("lkworld_1.2.apk"))

        clickRow(list, "内测版本更新")
        // A second tap on the row during the download gives a toast instead of another dialog.
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast())
        Thread.sleep(500) // time for a check the second tap should not have started
        shadowOf(Looper.getMainLooper()).idle()
        // After the wait and the idle, the latest dialog is still the first one.
        assertTrue(ShadowDialog.getLatestDialog() === first)
    }

    @Test
    fun pushClickOpensItsScreenLoggedInLoggedOutAndInBackground() {
        // Push handling is prepared in the order the test needs: privacy accepted, then
        // PushHelper.init.
        PrivacyManager.setAgreedPrivacy(true)
        PushHelper.init(app)
        // A notification message whose extra data is a JSON string holding path /root/salary and
        // id 3. The same message is clicked four times in different states.
        val salary = UMessage(JSONObject("""{"msg_id":"1","display_type":"notification","body":{"title":"工资单",
            "text":"本月工资","after_open":"go_custom","custom":"salary"},"extra":{"data":"{\"path\":\"/root/salary\",\"id\":3}"}}"""))

        PushAgent.getInstance(app).deliverClick(salary)
        shadowOf(Looper.getMainLooper()).idle()
        // Logged out with no activity of this test open, a click starts SplashActivity.
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        loginAs("admin", "admin123")
        PushAgent.getInstance(app).deliverClick(salary)
        shadowOf(Looper.getMainLooper()).idle()
        val toMain = shadowOf(app).nextStartedActivity
        // Logged in with no activity open, the click starts MainActivity. MainActivity, built with
        // that intent, goes on to SalaryActivity.
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        val main = open(MainActivity::class.java, toMain).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("com.lk.produce.function.salary.SalaryActivity", shadowOf(main).nextStartedActivity.component!!.className)

        PushAgent.getInstance(app).deliverClick(salary)
        shadowOf(Looper.getMainLooper()).idle()
        // With MainActivity open, the click goes to SalaryActivity directly.
        assertEquals("com.lk.produce.function.salary.SalaryActivity", shadowOf(app).nextStartedActivity.component!!.className)

        LoginHelper.logout()
        PushAgent.getInstance(app).deliverClick(salary)
        shadowOf(Looper.getMainLooper()).idle()
        val toLogin = shadowOf(app).nextStartedActivity
        assertEquals("com.lk.produce.login.ui.LoginActivity", toLogin.component!!.className)
        // Logged out again, the click leads to LoginActivity, carrying the push JSON in its
        // push_json_key extra.
        assertTrue(toLogin.getStringExtra("push_json_key")!!.contains("/root/salary"))
    }

    private fun startMain(): ActivityController<MainActivity> = open(MainActivity::class.java)

    /** What LoginActivity does with the stand-in's answer to user/mobileLogin. */
    private fun loginAs(user: String, pwd: String) {
        // execute() is OkGo's blocking call, so the answer is read on the test thread. Its data
        // field is parsed as LoginEntity and passed to LoginHelper.login, and the main looper is
        // then idled so work posted by the login runs.
        val answer = OkGo.post<Any>(HttpConstants.BASE_URL + "user/mobileLogin")
            .upJson(JSONObject().put("username", user).put("pwd", pwd)).execute().body()!!.string()
        LoginHelper.login(Gson().fromJson(JsonParser.parseString(answer).asJsonObject["data"], LoginEntity::class.java))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches every section's entries. first throws NoSuchElementException when no entry has that
     * permission, which fails the test.
     */
    private fun item(sections: List<HomeEntity>, permission: String) =
        sections.flatMap { it.datas }.first { it.permission == permission }

    /**
     * Casts each row to ItemMineEntity, so a row of another type throws ClassCastException.
     */
    private fun mineItems(list: RecyclerView) =
        (list.adapter as com.lk.produce.mine.adapter.MineBaseAdapter).data.map { (it as ItemMineEntity).title }

    /** Logs in as admin, taps [row] on the Mine tab and waits for the update dialog it offers; gives the Mine list and the dialog. */
    private fun offeredUpdate(row: String): Pair<RecyclerView, android.app.Dialog> {
        loginAs("admin", "admin123")
        val main = startMain().get()
        main.findViewById<View>(R.id.mineTabIcon).performClick()
        val list = main.findViewById<RecyclerView>(R.id.rv_mine_list)
        StandIn.awaitMain { mineItems(list).contains(row) }
        clickRow(list, row)
        // The dialog appears only after the server answers, so the wait is for a latest dialog
        // that contains confirmTv.
        StandIn.awaitMain { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirmTv) != null }
        return list to ShadowDialog.getLatestDialog()
    }

    /**
     * RecyclerView binds rows only during layout, so the list is measured 720 wide and up to 4000
     * tall, then laid out, giving rows near the end a view holder. A title that is not in the list
     * gives index -1, a null holder and a NullPointerException from !!.
     */
    private fun clickRow(list: RecyclerView, title: String) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        val position = mineItems(list).indexOf(title)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Top-level helper returning the BadgeNumberManager instance whose count the home test awaits.
 */
private fun badge() = badge.BadgeNumberManager.getInstance()
