package com.lk.produce.login

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lk.produce.login.Invitation.InvitationActivity
import com.lk.produce.login.Invitation.ListSelectActivity
import org.robolectric.shadows.ShadowDialog
import android.widget.CheckBox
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
import com.lk.produce.login.statistics.LoginStaticsDetailActivity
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

    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java, Intent()).setup().get()

    @Test
    fun accountLoginStoresTheSessionAndOpensMain() {
        val a = loginScreen()
        a.type(R.id.et_username, "admin")
        a.type(R.id.et_pwd, "admin123")
        a.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
        a.tap(R.id.bt_login)
        await { LoginHelper.isLogin }
        assertEquals("admin", LoginHelper.userName)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun emailAndCodeLogin() {
        val a = loginScreen()
        a.tap(R.id.email_login_tv)
        a.type(R.id.et_email, "admin@prod.example")
        a.tap(R.id.phone_code_btn)
        await { StubServer.store().codes["admin@prod.example"] != null }
        a.type(R.id.et_code, StubServer.store().codes["admin@prod.example"]!!)
        a.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
        a.tap(R.id.bt_login)
        await { LoginHelper.isLogin }
        assertEquals("admin@prod.example", LoginHelper.email)
    }

    @Test
    fun weChatUserBindsAnEmployeeAccount() {
        val a = Robolectric.buildActivity(WxBindActivity::class.java, Intent().putExtra("openId", "wx-open-1")).setup().get()
        a.type(R.id.et_username, "staff")
        a.type(R.id.et_pwd, "staff123")
        a.tap(R.id.bt_login)
        await { LoginHelper.isLogin }
        assertEquals("wx-open-1", StubServer.store().find("users", "username", "staff").get("openId").asString)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun inviteCodeLeadsToRegistration() {
        val login = loginScreen()
        login.tap(R.id.tv_reg)
        val codeIntent = shadowOf(login).nextStartedActivity
        assertEquals(InvitationCodeActivity::class.java.name, codeIntent.component!!.className)
        val c = Robolectric.buildActivity(InvitationCodeActivity::class.java, codeIntent).setup().get()
        val input = c.view(R.id.et_verify_code) as VerificationCodeInputView
        (input.getChildAt(0) as EditText).setText("135790")
        var regIntent: Intent? = null
        await { shadowOf(c).nextStartedActivity?.also { regIntent = it } != null }
        assertEquals("newbie", (regIntent!!.getSerializableExtra("user") as VerifyCodeEntity).username)

        val r = Robolectric.buildActivity(InvitationRegActivity::class.java, regIntent).setup().get()
        r.type(R.id.email_et, "newbie@prod.example")
        r.type(R.id.et2, "newbie123")
        r.type(R.id.et3, "newbie123")
        r.tap(R.id.reg_but)
        await { StubServer.store().find("users", "username", "newbie") != null }
        assertEquals("newbie123", StubServer.store().find("users", "username", "newbie").get("password").asString)
    }

    @Test
    fun emailRegistrationInAuditMode() {
        val a = Robolectric.buildActivity(FakeInvitationActivity::class.java).setup().get()
        a.type(R.id.et_email, "new@prod.example")
        a.tap(R.id.phone_code_btn)
        await { StubServer.store().codes["new@prod.example"] != null }
        a.type(R.id.et_code, StubServer.store().codes["new@prod.example"]!!)
        a.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
        a.tap(R.id.back_login_btn)
        await { StubServer.store().find("users", "email", "new@prod.example") != null }
    }

    @Test
    fun forgottenPasswordMailThenTheInfoPage() {
        val login = loginScreen()
        login.tap(R.id.tv_resetPwdSenderEmail)
        val a = Robolectric.buildActivity(ForgetPwdActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        a.type(2131231518, "admin@prod.example")
        a.tap(2131230990)
        await { a.isFinishing }
        assertEquals(ForgetPwdNextActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(1, standInTable("mails").size)
    }

    @Test
    fun changePasswordKeepsTheNewOne() {
        loginAs("staff", "staff123")
        val a = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        a.type(2131231513, "staff123")
        a.type(2131231512, "newpass1")
        a.type(2131231517, "newpass1")
        a.tap(2131230991)
        await { a.isFinishing }
        assertEquals("newpass1", StubServer.store().find("users", "username", "staff").get("password").asString)
    }

    @Test
    fun adminCreatesAnInviteCodeForACompanyAndRole() {
        loginAs("admin", "admin123")
        val a = Robolectric.buildActivity(InvitationActivity::class.java).setup().get()
        a.type(R.id.et_name, "新同事")
        a.type(R.id.et_username, "colleague")
        a.tap(R.id.company_text)
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.wheel_picker_ok).performClick()
        assertEquals("示例企业", a.textOf(R.id.company_text))

        a.tap(R.id.role_text)
        val pick = shadowOf(a).nextStartedActivityForResult
        val roles = Robolectric.buildActivity(ListSelectActivity::class.java, pick.intent).setup().get()
        val rv = roles.findViewById<RecyclerView>(R.id.list_rv)
        await { rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        roles.tap(R.id.bt_ok_pop)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(roles).resultIntent)
        a.tap(R.id.add_alarm_button)
        await { standInTable("shareCodes").size == 2 }
        val share = standInTable("shareCodes").last()
        await { a.textOf(R.id.invite_hint_text).contains(share.get("shareCode").asString) }
        assertEquals("colleague", share.get("shareUsername").asString)
        assertEquals(2, share.getAsJsonArray("roleIds")[0].asInt)
    }


    @Test
    fun rulesAndErrorAnswers() {
        val a = loginScreen()
        a.type(R.id.et_username, "admin")
        a.type(R.id.et_pwd, "wrong")
        a.tap(R.id.bt_login)
        assertEquals(a.getString(R.string.accept_privacy_agreement_hint), latestToast())

        a.findViewById<CheckBox>(R.id.privacy_cb).isChecked = true
        a.tap(R.id.bt_login)
        await { latestToast() == "账号或密码错误" }
        assertFalse(LoginHelper.isLogin)

        loginAs("staff", "staff123")
        val c = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        c.type(2131231512, "short")
        c.type(2131231517, "short")
        c.tap(2131230991)
        assertFalse(c.isFinishing)
        assertEquals("staff123", StubServer.store().find("users", "username", "staff").get("password").asString)
        assertTrue(latestToast()!!.isNotEmpty())
    }
}
