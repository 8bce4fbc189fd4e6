/*
 * Drives the login section's screens in Robolectric. Each test builds an activity from the Intent
 * its opener queued, which it reads back through shadowOf(...).nextStartedActivity or
 * nextStartedActivityForResult, then types and taps like a user. It checks both what the screen
 * shows (toasts, texts, the next started activity) and the records that StubServer.store() holds.
 * A screen that returns a result is built as its own activity, and its resultIntent is fed back
 * with receiveResult, so the order is fixed: open, pick, submit, then hand back. Tests that need a
 * session call loginAs themselves after setUp has run.
 */
package com.lk.produce.login

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.login.Invitation.InvitationActivity
import com.lk.produce.login.Invitation.ListSelectActivity
import org.robolectric.shadows.ShadowDialog
import android.widget.CheckBox
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lk.produce.MainActivity
import com.lk.produce.R
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.login.Invitation.InvitationCodeActivity
import com.lk.produce.login.Invitation.InvitationRegActivity
import com.lk.produce.login.changepassword.ChangePasswordActivity
import com.lk.produce.login.entity.VerifyCodeEntity
import com.lk.produce.login.fakeRegister.FakeInvitationActivity
import com.lk.produce.login.forgetPwd.ForgetPwdActivity
import com.lk.produce.login.forgetPwd.ForgetPwdNextActivity
import com.lk.produce.login.entity.DepartBean
import com.lk.produce.login.entity.StaticsParam
import com.lk.produce.login.statistics.DepartmentSelectActivity
import com.lk.produce.login.statistics.LoginLogisticsFilterActivity
import com.lk.produce.login.statistics.LoginStaticsDetailActivity
import com.lk.produce.login.statistics.adapter.DepartmentAdapter
import com.lk.produce.login.statistics.adapter.StatisticsLogAdapter
import com.lk.produce.widget.StateRecyclerView
import com.lk.produce.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.app.AlertDialog
import testutil.Screens
import com.lk.produce.login.statistics.LoginStatisticsActivity
import com.lk.produce.login.statistics.adapter.StatisticsAdapter
import com.lk.produce.login.ui.LoginActivity
import com.lk.produce.widget.SwipeRefreshRecyclerView
import com.lk.produce.login.ui.WxBindActivity
import com.wynsbin.vciv.VerificationCodeInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testutil.StandIn
import testutil.StandInRunner

/** Login section's jobs: each screen started as its opener starts it, driven like a user, against the stand-in. */
@RunWith(StandInRunner::class)
class LoginJobsTest {
    @Before
    fun setUp() = freshLoggedOut()

    /**
     * An empty Intent matches a launch with no extras; setup() takes the activity through create,
     * start and resume, so its views are laid out before the first tap.
     */
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java, Intent()).setup().get()

    @Test
    fun accountLoginStoresTheSessionAndOpensMain() {
        val a = loginScreen()
        a.type(R.id.et_username, "admin")
        a.type(R.id.et_pwd, "admin123")
        a.eyeShowsThenHidesThePassword()
        // The privacy box must be ticked before bt_login; without it login stops at the agreement
        // toast, as rulesAndErrorAnswers checks.
        a.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
        a.tap(R.id.bt_login)
        // The login answer arrives asynchronously, so the test waits for LoginHelper.isLogin
        // before it reads userName.
        await { LoginHelper.isLogin }
        assertEquals("admin", LoginHelper.userName)
        // nextStartedActivity removes the oldest queued intent, so the first screen started after
        // login must be MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun emailAndCodeLogin() {
        val a = loginScreen()
        // Switches the form to email mode before the email and code fields are filled.
        a.tap(R.id.email_login_tv)
        a.type(R.id.et_email, "admin@prod.example")
        a.tap(R.id.phone_code_btn)
        // The code is read back from the server's codes map, keyed by the email, so no fixed code
        // is assumed; the wait covers the asynchronous send request.
        await { StubServer.store().codes["admin@prod.example"] != null }
        a.type(R.id.et_code, StubServer.store().codes["admin@prod.example"]!!)
        a.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
        a.tap(R.id.bt_login)
        await { LoginHelper.isLogin }
        assertEquals("admin@prod.example", LoginHelper.email)
    }

    @Test
    fun weChatUserBindsAnEmployeeAccount() {
        // WxBindActivity reads the openId extra; a successful bind must copy it onto the staff
        // user's record, which is checked below.
        val a = Robolectric.buildActivity(WxBindActivity::class.java, Intent().putExtra("openId", "wx-open-1")).setup().get()
        a.type(R.id.et_username, "staff")
        a.type(R.id.et_pwd, "staff123")
        a.eyeShowsThenHidesThePassword()
        a.tap(R.id.bt_login)
        await { LoginHelper.isLogin }
        assertEquals("wx-open-1", StubServer.store().find("users", "username", "staff").get("openId").asString)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun inviteCodeLeadsToRegistration() {
        val login = loginScreen()
        login.tap(R.id.tv_reg)
        // The intent queued by tapping tv_reg is reused to build InvitationCodeActivity exactly as
        // the app would start it.
        val codeIntent = shadowOf(login).nextStartedActivity
        assertEquals(InvitationCodeActivity::class.java.name, codeIntent.component!!.className)
        val c = Robolectric.buildActivity(InvitationCodeActivity::class.java, codeIntent).setup().get()
        Screens.show(c)
        // The code input is a VerificationCodeInputView whose children are EditTexts; only the
        // first child is given text, and that alone is expected to lead on to registration.
        val input = c.view(R.id.et_verify_code) as VerificationCodeInputView
        (input.getChildAt(0) as EditText).setText("135790")
        var regIntent: Intent? = null
        // The also block keeps the intent while the condition tests it for non-null;
        // nextStartedActivity removes the intent from the queue, so a second call would return
        // null.
        await { shadowOf(c).nextStartedActivity?.also { regIntent = it } != null }
        // The typed code must resolve to a VerifyCodeEntity for newbie, carried as the
        // Serializable extra user.
        assertEquals("newbie", (regIntent!!.getSerializableExtra("user") as VerifyCodeEntity).username)

        val r = Robolectric.buildActivity(InvitationRegActivity::class.java, regIntent).setup().get()
        r.type(R.id.email_et, "newbie@prod.example")
        r.type(R.id.et2, "newbie123")
        r.type(R.id.et3, "newbie123")
        // Both password fields, the new one and its repeat, must mask their input.
        assertTrue(listOf(R.id.et2, R.id.et3).all { r.findViewById<EditText>(it).transformationMethod is PasswordTransformationMethod })
        Screens.show(r)
        Screens.tap(r.window.decorView, "注册")
        // Registration is asynchronous; the test waits until a users record named newbie exists
        // before reading it.
        await { StubServer.store().find("users", "username", "newbie") != null }
        val user = StubServer.store().find("users", "username", "newbie")
        assertEquals("newbie123", user.get("password").asString)
        // the invite's role comes with its permissions; 登录记录 lists the invite's company and department
        assertEquals("staff", user.getAsJsonArray("roleDist")[0].asString)
        assertTrue(user.getAsJsonArray("permitList").any { it.asString == "APP:workManage:workSummary:*" })
        // The statistics screen is read as admin; the new user's row must show the invite's
        // department and company.
        loginAs("admin", "admin123")
        val stats = statisticsScreen()
        // Rows are matched on the numeric userId of the record just created, since the list also
        // holds earlier users.
        await { stats.statisticsRows().any { it.userId == user.get("userId").asInt } }
        val row = stats.statisticsRows().first { it.userId == user.get("userId").asInt }
        assertEquals(listOf("生产部", "示例企业"), listOf(row.deptName, row.companyName))
    }

    @Test
    fun emailRegistrationInAuditMode() {
        // The screen is built without extras, as a direct launch.
        val a = Robolectric.buildActivity(FakeInvitationActivity::class.java).setup().get()
        a.type(R.id.et_email, "new@prod.example")
        a.tap(R.id.phone_code_btn)
        await { StubServer.store().codes["new@prod.example"] != null }
        a.type(R.id.et_code, StubServer.store().codes["new@prod.example"]!!)
        a.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
        // Here back_login_btn submits the registration; the test passes once a users record
        // carries the typed email.
        a.tap(R.id.back_login_btn)
        await { StubServer.store().find("users", "email", "new@prod.example") != null }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun forgottenPasswordMailThenTheInfoPage() {
        val login = loginScreen()
        login.tap(R.id.tv_resetPwdSenderEmail)
        // ForgetPwdActivity is built from the intent the login screen queued, so any extras it set
        // are kept.
        val a = Robolectric.buildActivity(ForgetPwdActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        Screens.show(a)
        // The ids here are raw integers; they match only as long as the generated R values in this
        // build stay the same.
        a.type(2131231518, "admin@prod.example")
        a.tap(2131230990)
        // The screen finishes after the request; only then is its queued intent checked for
        // ForgetPwdNextActivity.
        await { a.isFinishing }
        assertEquals(ForgetPwdNextActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Exactly one mails record, so the reset mail was requested once.
        assertEquals(1, standInTable("mails").size)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun changePasswordKeepsTheNewOne() {
        loginAs("staff", "staff123")
        val a = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        Screens.show(a)
        // The first field gets the current password (rulesAndErrorAnswers fills this same id with
        // a wrong one); the next two get the same new password.
        a.type(2131231513, "staff123")
        a.type(2131231512, "newpass1")
        a.type(2131231517, "newpass1")
        a.tap(2131230991)
        await { a.isFinishing }
        assertEquals("修改成功", latestToast())
        // The stored record must now hold the new password, not staff123.
        assertEquals("newpass1", StubServer.store().find("users", "username", "staff").get("password").asString)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun adminCreatesAnInviteCodeForACompanyAndRole() {
        loginAs("admin", "admin123")
        val a = Robolectric.buildActivity(InvitationActivity::class.java).setup().get()
        Screens.show(a)
        a.type(R.id.et_name, "新同事")
        a.type(R.id.et_username, "colleague")
        // Index 0 is the first wheel entry, shown as 示例企业 in the company text.
        a.pickCompany(0)
        assertEquals("示例企业", a.textOf(R.id.company_text))

        // The role is picked after the company; switchingTheCompanyDropsTheOldCompanysRole shows
        // that a later company change clears it.
        a.pickSecondRole()
        a.tap(R.id.add_alarm_button)
        // One share code exists before the tap (the next test counts 1 when nothing is created),
        // so reaching 2 means exactly one was added.
        await { standInTable("shareCodes").size == 2 }
        val share = standInTable("shareCodes").last()
        // The hint is updated asynchronously and must contain the code that was just stored.
        await { a.textOf(R.id.invite_hint_text).contains(share.get("shareCode").asString) }
        assertEquals("colleague", share.get("shareUsername").asString)
        // The second row of the role list carries roleId 2, the first id in the new code's
        // roleIds.
        assertEquals(2, share.getAsJsonArray("roleIds")[0].asInt)
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun switchingTheCompanyDropsTheOldCompanysRole() {
        loginAs("admin", "admin123")
        val a = Robolectric.buildActivity(InvitationActivity::class.java).setup().get()
        a.type(R.id.et_name, "新同事")
        a.type(R.id.et_username, "colleague")
        a.pickCompany(0)
        a.pickSecondRole()
        assertEquals("普通员工", a.textOf(R.id.role_text))

        // Index 1 turns the wheel to the second company.
        a.pickCompany(1)
        assertEquals("第二工厂", a.textOf(R.id.company_text))
        // Changing the company empties the role text, so the earlier role cannot be sent with the
        // new company.
        assertEquals("", a.textOf(R.id.role_text))
        a.tap(R.id.add_alarm_button)
        // With no role picked, submit shows identity_empty_warn and stores nothing, so the share
        // code count stays at 1.
        assertEquals(a.getString(R.string.identity_empty_warn), latestToast())
        assertEquals(1, standInTable("shareCodes").size)
    }

    /** Opens the role list, ticks its second row and hands the pick back with OK. */
    private fun Activity.pickSecondRole() {
        tap(R.id.role_text)
        // nextStartedActivityForResult keeps the request code with the intent, which receiveResult
        // needs to route the answer.
        val pick = shadowOf(this).nextStartedActivityForResult
        val roles = Robolectric.buildActivity(ListSelectActivity::class.java, pick.intent).setup().get()
        val rv = roles.findViewById<RecyclerView>(R.id.list_rv)
        // RecyclerView creates holders during layout; the wait ensures row 1 exists before it is
        // clicked.
        await { rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        roles.tap(R.id.bt_ok_pop)
        // Passing the same request intent lets Robolectric find the pending request and deliver
        // the list's resultIntent to onActivityResult.
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(roles).resultIntent)
    }

    /** Opens the company picker, turns its wheel to [index] and confirms. */
    private fun Activity.pickCompany(index: Int) {
        // The previous dialog is kept so the wait can tell a newly opened picker from one shown
        // earlier.
        val before = ShadowDialog.getLatestDialog()
        tap(R.id.company_text)
        // Identity comparison with !== is used because the latest dialog may be the same object
        // left by an earlier pick.
        await { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true } }
        val dialog = ShadowDialog.getLatestDialog()
        // Depth-first search that returns the view itself if it is a NumberPicker, otherwise the
        // first NumberPicker among a ViewGroup's descendants, or null.
        fun wheel(v: View): android.widget.NumberPicker? = v as? android.widget.NumberPicker
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { wheel(g.getChildAt(it)) } }
        // The wheel value is the list position, e.g. 0 for the first company and 1 for the second.
        wheel(dialog.window!!.decorView)!!.value = index
        dialog.findViewById<View>(R.id.wheel_picker_ok).performClick()
    }


    @Test
    fun loginStatisticsThenOneUsersLog() {
        loginAs("admin", "admin123")
        val a = statisticsScreen()
        val rows = a.statisticsRows()
        // The admin view lists two users before any filter is applied.
        await { rows.size == 2 }
        a.tapRow(rows.indexOfFirst { it.userId == 1 })
        val d = Robolectric.buildActivity(LoginStaticsDetailActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val logs = d.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.adapter as StatisticsLogAdapter
        await { logs.data.isNotEmpty() }
        // All three log rows belong to user 1, the row that was tapped.
        assertEquals(listOf(1, 1, 1), logs.data.map { it.userId })
        // The detail page must show both device captions and the login time.
        assertTrue(Screens.show(d).containsAll(listOf("PC", "小程序", "2026-11-02 08:31:00")))

        // filtered to 小程序 logins, the same user's log narrows to them
        val f = Robolectric.buildActivity(LoginLogisticsFilterActivity::class.java, a.openFilter()).setup().get()
        // The device caption opens a DepartmentSelectActivity for result, which
        // pickInDepartmentSelect drives.
        f.tap(R.id.login_device_tv)
        f.pickInDepartmentSelect("小程序")
        f.tap(R.id.query_filter_bt)
        // The filter screen's result is handed to the statistics screen, which reloads.
        shadowOf(a).receiveResult(f.intent, Activity.RESULT_OK, shadowOf(f).resultIntent)
        // With only mini-program logins counted, user 1 drops from three logs to one.
        await { a.statisticsRows().firstOrNull { it.userId == 1 }?.count == 1 }
        a.tapRow(a.statisticsRows().indexOfFirst { it.userId == 1 })
        val narrowed = Robolectric.buildActivity(LoginStaticsDetailActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val shown = narrowed.findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.adapter as StatisticsLogAdapter
        await { shown.data.isNotEmpty() }
        // The one remaining log has loginType 2, and the PC caption must be gone from the page.
        assertEquals(listOf(2), shown.data.map { it.loginType })
        assertTrue(Screens.show(narrowed, "LoginStaticsDetailActivity-miniProgram").none { it == "PC" })
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun statisticsFilterByCompanyDepartmentAndDevice() {
        loginAs("admin", "admin123")
        val a = statisticsScreen()
        await { a.statisticsRows().size == 2 }
        Screens.show(a)
        val f = Robolectric.buildActivity(LoginLogisticsFilterActivity::class.java, a.openFilter()).setup().get()
        Screens.show(f)
        f.tap(R.id.company_type_tv)
        // The company picker is confirmed without turning the wheel, so the first entry is chosen.
        await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.wheel_picker_ok) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wheel_picker_ok).performClick()
        assertEquals("示例企业", f.textOf(R.id.company_type_tv))

        f.tap(R.id.department_tv)
        f.pickInDepartmentSelect("生产部")
        assertEquals("生产部", f.textOf(R.id.department_tv))
        f.tap(R.id.login_device_tv)
        f.pickInDepartmentSelect("pc端")
        assertEquals("pc端", f.textOf(R.id.login_device_tv))
        // a picked department and date keep their captions beside them
        f.tap(R.id.start_time_tv)
        await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.wheel_picker_ok) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wheel_picker_ok).performClick()
        val shown = Screens.show(f, "LoginFilterPicked")
        // Each caption must be followed directly by its value in the screen's text order.
        assertEquals(listOf("部门", "生产部"), shown.subList(shown.indexOf("部门"), shown.indexOf("部门") + 2))
        assertEquals(listOf("开始日期", f.textOf(R.id.start_time_tv), "结束日期"), shown.subList(shown.indexOf("开始日期"), shown.indexOf("开始日期") + 3))
        // The close control beside the start date is tapped before filtering.
        f.tap(R.id.start_time_close_tv)
        Screens.tap(f.window.decorView, "筛选")
        // Tapping the filter caption must finish the filter screen at once, before any result is
        // handed back.
        assertTrue(f.isFinishing)

        shadowOf(a).receiveResult(f.intent, Activity.RESULT_OK, shadowOf(f).resultIntent)
        // Company, department and device together leave a single row, whose count is 1.
        await { a.statisticsRows().map { it.name } == listOf("员工甲") }
        assertEquals(1, a.statisticsRows()[0].count)
    }

    @Test
    fun weChatLoginRunsToTheSdkRequest() {
        // A package with WeChat's name is installed so the app treats WeChat as present; finally
        // removes it, because statisticsRules expects it to be absent.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        try {
            val a = loginScreen()
            a.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
            a.tap(R.id.wechat_login_iv)
            // generateSequence keeps taking intents from the application's queue and skips those
            // for other packages; if the queue empties, the sequence ends and first throws.
            val toWeChat = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.packageName == "com.tencent.mm" }
            // The SDK request must ask for the userinfo scope and carry login as its state.
            assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"))
            assertEquals("login", toWeChat.getStringExtra("_wxapi_sendauth_req_state"))

            // WeChat's answer reaches the app through WXEntryActivity's callback: an openId no employee is bound to.
            WXEntryActivity.callback.onAuthResult(SendAuth.Resp().apply { openId = "wx-open-9"; code = "c1" })
            // The test waits for the alert and for the loading dialog to close, so the button
            // below belongs to the final dialog.
            await { ShadowDialog.getLatestDialog() is AlertDialog && a.loadingDialog?.isShowing != true }
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            var bind: Intent? = null
            // The same also technique keeps the intent that nextStartedActivity removes from the
            // queue.
            await { shadowOf(a).nextStartedActivity?.also { bind = it } != null }
            assertEquals(WxBindActivity::class.java.name, bind!!.component!!.className)
            // The unbound openId from the callback must be passed on to the bind screen.
            assertEquals("wx-open-9", bind!!.getStringExtra("openId"))
        } finally {
            shadowOf(app.packageManager).removePackage("com.tencent.mm")
        }
    }

    @Test
    fun statisticsRules() {
        loginAs("admin", "admin123")
        val a = Robolectric.buildActivity(LoginActivity::class.java, Intent()).setup().get()
        a.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
        a.tap(R.id.wechat_login_iv)
        // With no WeChat package installed, the tap stops at the not-installed toast.
        assertEquals("微信未安装，请先安装微信", latestToast())

        val s = statisticsScreen()
        await { s.statisticsRows().size == 2 }
        // A filter with noLogin set to 2, sent as the data extra, empties the list.
        val notLoggedIn = StaticsParam(1, 20).apply { noLogin = 2 }
        s.filterResult(Intent().putExtra("data", notLoggedIn))
        await { s.statisticsRows().isEmpty() }
        // A result with null data brings back both rows, so an empty answer resets the filter.
        s.filterResult(null)
        await { s.statisticsRows().size == 2 }

        // One department and type 0 are passed; submitting with nothing ticked must show the
        // at-least-one toast and keep the screen open.
        val pick = Robolectric.buildActivity(DepartmentSelectActivity::class.java, Intent()
            .putExtra("data", arrayListOf(DepartBean("生产部", 2))).putExtra("type", 0)).setup().get()
        pick.tap(R.id.submit_tv)
        assertEquals("至少选择一项", latestToast())
        assertFalse(pick.isFinishing)
    }

    /** The eye beside the password shows it at the first tap and hides it again at the next. */
    private fun Activity.eyeShowsThenHidesThePassword() {
        val pwd = findViewById<EditText>(R.id.et_pwd)
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod)
        // The same im_eye_close view toggles the mask each time it is tapped.
        tap(R.id.im_eye_close)
        assertFalse(pwd.transformationMethod is PasswordTransformationMethod)
        tap(R.id.im_eye_close)
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod)
    }

    private fun statisticsScreen() = Robolectric.buildActivity(LoginStatisticsActivity::class.java).setup().get()

    private fun Activity.statisticsRows() =
        (findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView.adapter as StatisticsAdapter).data

    private fun Activity.tapRow(position: Int) {
        val rv = findViewById<SwipeRefreshRecyclerView>(R.id.refresh_lay).recyclerView
        // The wait covers rows that are not yet laid out.
        await { rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun Activity.openFilter(): Intent {
        // filterResult calls this helper too, so every filter opening pays this wait.
        Thread.sleep(350) // the filter button drops a second tap within 300 ms
        Screens.tap(window.decorView, "筛选")
        // The intent is returned so the caller can hand a result back against it.
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    /**
     * Opens the filter and answers it at once with data; null is allowed and acts as a reset.
     */
    private fun Activity.filterResult(data: Intent?) = shadowOf(this).receiveResult(openFilter(), Activity.RESULT_OK, data)

    /** Taps the named row in the DepartmentSelectActivity this screen opened, submits, and hands the result back. */
    private fun Activity.pickInDepartmentSelect(name: String) {
        var pick: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The also block keeps the result request, because nextStartedActivityForResult removes it
        // from the queue.
        await { shadowOf(this).nextStartedActivityForResult?.also { pick = it } != null }
        val d = Robolectric.buildActivity(DepartmentSelectActivity::class.java, pick!!.intent).setup().get()
        val rv = d.findViewById<StateRecyclerView>(R.id.state_rv).recyclerView
        // Finds the row whose content matches; if none matches, the index is -1, no holder is ever
        // found and the wait cannot succeed.
        val row = (rv.adapter as DepartmentAdapter).data.indexOfFirst { it.content == name }
        await { rv.findViewHolderForAdapterPosition(row) != null }
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        d.tap(R.id.submit_tv)
        // The select screen's result goes back against the original request intent.
        shadowOf(this).receiveResult(pick!!.intent, Activity.RESULT_OK, shadowOf(d).resultIntent)
    }

    @Test
    fun rulesAndErrorAnswers() {
        val a = loginScreen()
        a.type(R.id.et_username, "admin")
        a.type(R.id.et_pwd, "wrong")
        a.tap(R.id.bt_login)
        // With the privacy box unticked, only the agreement toast appears and no login is
        // attempted.
        assertEquals(a.getString(R.string.accept_privacy_agreement_hint), latestToast())

        a.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
        a.tap(R.id.bt_login)
        // A wrong password is refused by the server and shown as a toast, and no session starts.
        await { latestToast() == "账号或密码错误" }
        assertFalse(LoginHelper.isLogin)

        loginAs("staff", "staff123")
        val c = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // The current-password field is left empty; a new password of five characters must be
        // refused before anything is stored.
        c.type(2131231512, "short")
        c.type(2131231517, "short")
        c.tap(2131230991)
        assertFalse(c.isFinishing)
        assertEquals("staff123", StubServer.store().find("users", "username", "staff").get("password").asString)
        // The exact refusal text is not pinned down, only that some toast is shown.
        assertTrue(latestToast()!!.isNotEmpty())

        // a wrong current password changes nothing
        c.type(2131231513, "wrong123")
        c.type(2131231512, "newpass1")
        c.type(2131231517, "newpass1")
        c.tap(2131230991)
        // The server's answer to a wrong current password is shown as a toast; the screen stays
        // open and the stored password stays staff123.
        await { latestToast() == "原密码错误" }
        assertFalse(c.isFinishing)
        assertEquals("staff123", StubServer.store().find("users", "username", "staff").get("password").asString)
    }
}
