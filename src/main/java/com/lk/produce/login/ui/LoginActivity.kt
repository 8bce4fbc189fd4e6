/*
 * Drives the login screen, which signs a user in by account and password, by email and a mailed
 * verification code, or through WechatHelper, and then moves on to MainActivity. Clicks are routed
 * through onClick, which checks the privacy box and the inputs before calling LoginPresenter.
 * Results come back through onSuccess, where the ApiResponse tag decides between starting the code
 * countdown and handling a WeChat sign-in. The accountLoginMode flag, switched by the two tabs,
 * selects which input group is shown and which presenter call the login button makes. The
 * countingDown flag and SmsCountDownTimer keep the code button blocked for sixty seconds after a
 * code is sent.
 */
package com.lk.produce.login.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.CountDownTimer
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import mvp.ApiResponse
import com.lk.produce.AppConstants
import org.greenrobot.eventbus.EventBus
import com.example.mvpcore.BaseMvpActivity
import com.lihang.ShadowLayout
import com.lk.produce.MainActivity
import com.lk.produce.R
import com.lk.produce.core.umeng.push.PushHelper
import com.lk.produce.core.userInfo.LKConfig
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.event.SwitchTabBean
import com.lk.produce.event.TabIndex
import com.lk.produce.login.Invitation.InvitationCodeActivity
import com.lk.produce.login.entity.LoginEntity
import com.lk.produce.login.entity.LoginParams
import com.lk.produce.login.entity.VerificationCodeParam
import com.lk.produce.login.fakeRegister.FakeInvitationActivity
import com.lk.produce.login.forgetPwd.ForgetPwdActivity
import app.common.AgreementHelper
import app.common2.setIconFont
import app.privacy2.PrivacyDetailDialog
import app.privacy2.PrivacyManager
import com.jaeger.library.StatusBarUtil
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.DensityUtils
import app.common2.LoadingDialog
import app.common2.Validator
import app.common2.ViewBindings
import wechat.WechatHelper

class LoginActivity : BaseMvpActivity<LoginPresenter>(), View.OnClickListener {

    /**
     * Open id from the last WechatHelper authorization; it becomes null when authorization returns
     * nothing, and it is read when offering to bind an account.
     */
    @JvmField
    var wxOpenId: String? = null

    /**
     * True while the code countdown runs; the code button's validator refuses clicks while it is
     * set.
     */
    private var countingDown = false
    private val smsCountDownTimer = SmsCountDownTimer()
    /**
     * True for account and password login, false for email and code login; changed only by the two
     * tab branches of onClick.
     */
    private var accountLoginMode = true

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initViews() {
        loadingDialog = LoadingDialog(this)
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
        // Draws the WeChat icon as an icon-font glyph built from a hexadecimal code point, tinted
        // with the color resource.
        setIconFont(
            findViewById(R.id.wechat_login_iv),
            "e60f".toInt(16).toChar().toString(),
            getResources().getColor(R.color.color_07c160)
        )
    }

    override fun initData() {
        //绑定点击监听
        findViewById<View>(R.id.tv_reg).setOnClickListener(this)
        findViewById<View>(R.id.tv_resetPwdSenderEmail).setOnClickListener(this)
        findViewById<View>(R.id.bt_login).setOnClickListener(this)
        findViewById<View>(R.id.im_eye_close).setOnClickListener(this)
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.account_login_tv).isSelected = true
        ViewBindings.setSafeClickListener(findViewById<View>(R.id.account_login_tv), this)
        // Tapping the background hides the keyboard from all four input fields.
        ViewBindings.setSafeClickListener(findViewById(R.id.login_ll)) {
            AppUtils.setKeyboardVisible(
                false, findViewById<EditText>(R.id.et_username), findViewById<EditText>(R.id.et_pwd),
                findViewById<EditText>(R.id.et_email), findViewById<EditText>(R.id.et_code)
            )
        }

        findViewById<TextView>(R.id.email_login_tv).isSelected=false
        // The password field starts hidden on every new screen.
        AppConstants.ISOPEN = true
        // On an auditing configuration the email tab is opened by calling onClick directly, which
        // sets accountLoginMode to false and shows the email inputs.
        if (LKConfig.isHwAuditing()){
            onClick(findViewById<TextView>(R.id.email_login_tv))
        }

        findViewById<ShadowLayout>(R.id.login_type_sl).apply {
            // Caps the login-type panel at 800dp but never wider than the screen; for example on a
            // 1080 px screen where 800dp converts to 2400 px, the width is min(1080, 2400) = 1080
            // px.
            layoutParams = layoutParams.apply {
                width = minOf(
                    DensityUtils.getScreenWidth(this@LoginActivity),
                    DensityUtils.dp2px(this@LoginActivity, 800f)
                )
            }
        }

        //微信登录图标
        ViewBindings.setSafeClickListener(findViewById(R.id.wechat_login_iv), this)

        AgreementHelper.highlightAgreements(
            this,
            findViewById<AppCompatTextView>(R.id.privacy_content_tv),
            resources.getString(R.string.privacy_hint_register_page)
        )

        ViewBindings.setSafeClickListener(findViewById<TextView>(R.id.email_login_tv), this)

        // The code button runs its action only when the validator passes: an email must be
        // entered, otherwise a prompt is shown, and no countdown may be running.
        ViewBindings.setThrottledClickListener(
            findViewById<View>(R.id.phone_code_btn),
            object : Validator {
                override fun validate(): Boolean {
                    if (!hasEmailInput()) {
                        AppFacade.showMessage(this@LoginActivity, getString(R.string.enter_email))
                        return false
                    }
                    return !countingDown
                }
            }
        ) {
            // Null-safe read that falls back to an empty string; the validator has already
            // required a non-blank email.
            val emailAddress = findViewById<EditText>(R.id.et_email).text?.trim()?.toString()
                ?: ""

            presenter.requestVerificationCode(VerificationCodeParam(emailAddress))
        }
    }

    override fun createPresenter(): LoginPresenter = LoginPresenter()

    override fun onDestroy() {
        // Cancels the countdown before the activity is torn down so no later tick writes to this
        // activity's views.
        smsCountDownTimer.cancel()
        super.onDestroy()
    }

    /**
     * Counts 60 seconds in one-second ticks, writing the remaining seconds into the code button
     * and restoring the button when time runs out.
     */
    inner class SmsCountDownTimer : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            // Clearing countingDown lets the validator accept clicks again, and the button goes
            // back to its initial label and unselected state.
            countingDown = false
            cancel()
            setCodeButtonText(true, getString(R.string.get_verification_code))
        }

        override fun onTick(millis: Long) {
            // Adds one so the display counts from 60 down to 1 rather than 59 to 0; for example
            // 59,400 ms left gives 59 + 1 = 60, and 8,999 ms gives 8 + 1 = 9, padded to "09".
            var second = millis / 1000 + 1
            var secStr = second.toString()
            if (second < 10) {
                secStr = "0$secStr"
            }
            findViewById<AppCompatTextView>(R.id.phone_code_btn)
                .text =
                String.format(resources.getString(R.string.opt_count_down), secStr)
        }
    }

    /**
     * Result entry point for the presenter: a LoginEntity completes login directly, and an
     * ApiResponse is dispatched by its tag.
     */
    override fun onSuccess(data: Any) {
        if (data is LoginEntity) {
            onLoginSuccess(data)
        } else if (data is ApiResponse<*>) {
            val response = data
            // A sent code sets countingDown, starts the timer and puts the button into its
            // selected, counting state right away rather than waiting for the first tick.
            if (response.tag == "login-code_success") {
                countingDown = true
                AppFacade.showMessage(this, getString(R.string.code_sent))
                smsCountDownTimer.start()
                setCodeButtonText(
                    false,
                    String.format(
                        resources.getString(R.string.opt_count_down),
                        60
                    )
                )
            }else if (response.tag == "wx_login") {
                // For the WeChat result, a LoginEntity payload signs in; any other payload means
                // the open id has no account yet, so with a known wxOpenId a dialog offers
                // binding, and without one the result is dropped silently.
                response.payload.let {
                    if (it !is LoginEntity) {
                        if (wxOpenId == null) {
                            return
                        }
                        return AlertDialog.Builder(this)
                            .setMessage("未绑定员工账号,请绑定")
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton("去绑定") { _, _ ->
                                val bindIntent = Intent(this, WxBindActivity::class.java)
                                // The bind screen receives the open id plus every extra this
                                // activity was started with.
                                bindIntent.putExtra("openId", wxOpenId)
                                intent.extras?.let {
                                    bindIntent.putExtras(it)
                                }
                                startActivity(bindIntent)
                            }.create().show()
                    }
                    onLoginSuccess(it)
                }
            }
        }
    }

    /**
     * Shows the success message, stores the session with LoginHelper, binds the push token, asks
     * for the home tab over EventBus, then opens MainActivity with this activity's extras and
     * closes the login screen.
     */
    private fun onLoginSuccess(data: LoginEntity) {
        AppFacade.showMessageRes(this, R.string.login_success)
        LoginHelper.login(data)
        PushHelper.bindToken()
        EventBus.getDefault().post(SwitchTabBean(TabIndex.HOME))
        val mainIntent = Intent(this, MainActivity::class.java)
        intent.extras?.let {
            mainIntent.putExtras(it)
        }
        startActivity(mainIntent)
        finish()
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.im_eye_close -> {
                // AppConstants.ISOPEN true means the password is currently hidden, so this branch
                // reveals it and stores false; both branches put the cursor back at the end of the
                // text after changing the input type.
                if (AppConstants.ISOPEN) {
                    findViewById<ImageView>(R.id.im_eye_close).setImageResource(R.drawable.eye_open)
                    //设置EditText的密码可见
                    findViewById<EditText>(R.id.et_pwd).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD //密码可见
                    findViewById<EditText>(R.id.et_pwd).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                    findViewById<EditText>(R.id.et_pwd)
                        .setSelection(findViewById<EditText>(R.id.et_pwd).length()) //设置光标
                    AppConstants.ISOPEN = false
                } else {
                    findViewById<ImageView>(R.id.im_eye_close).setImageResource(R.drawable.eye_close)
                    findViewById<EditText>(R.id.et_pwd).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD //隐藏密码
                    findViewById<EditText>(R.id.et_pwd).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                    findViewById<EditText>(R.id.et_pwd)
                        .setSelection(findViewById<EditText>(R.id.et_pwd).length()) //设置光标
                    AppConstants.ISOPEN = true
                }
            }

            R.id.privacy_cb -> {
                findViewById<CheckBox>(R.id.privacy_cb).isSelected = !findViewById<CheckBox>(
                    R.id.privacy_cb
                ).isSelected
            }

            R.id.iv_back -> {
                AppUtils.setKeyboardVisible(
                    false,
                    findViewById<EditText>(R.id.et_username), findViewById<EditText>(R.id.et_pwd)
                )
            }

            R.id.tv_resetPwdSenderEmail -> {
                val intent = Intent(this, ForgetPwdActivity::class.java)
                startActivity(intent)
            }

            R.id.tv_reg -> {
                // Registration opens FakeInvitationActivity when LKConfig.isHwAuditing() is true,
                // and InvitationCodeActivity otherwise.
                val targetClass=if(LKConfig.isHwAuditing()){
                    FakeInvitationActivity::class.java
                }else{
                    InvitationCodeActivity::class.java
                }
                val intent = Intent(this, targetClass)
                startActivity(intent)
            }

            R.id.bt_login -> {
                // Checks run in order and stop at the first failure: the privacy checkbox, then
                // the fields of the current mode; email mode trims before testing for emptiness,
                // while account mode tests the text as typed.
                if (!findViewById<CheckBox>(R.id.privacy_cb).isChecked) {
                    AppFacade.showMessage(this, getString(R.string.accept_privacy_agreement_hint))
                    return
                }

                if (!accountLoginMode) {
                    if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_email).text.trim()
                            .toString())
                    ) {
                        AppFacade.showMessage(this, getString(R.string.enter_email))
                        return
                    }

                    if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_code).text.trim()
                            .toString())
                    ) {
                        AppFacade.showMessage(this, getString(R.string.enter_verification_code))
                        return
                    }
                } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_username).text.toString())
                    || TextUtils.isEmpty(findViewById<EditText>(R.id.et_pwd).text.toString())
                ) {
                    AppFacade.showMessage(this, getString(R.string.enter_account_and_password))
                    return
                }
                // Privacy consent is recorded and SDK services are started only after the input
                // checks pass, just before the login request is sent.
                PrivacyManager.setAgreedPrivacy(true)
                PrivacyManager.startSdkServices()
                // Hides the keyboard from the account fields only, in either mode.
                AppUtils.setKeyboardVisible(
                    false,
                    findViewById<EditText>(R.id.et_username), findViewById<EditText>(R.id.et_pwd)
                )
                //登录
                if (accountLoginMode) {
                    val mobile =
                        findViewById<EditText>(R.id.et_username).text.trim().toString()
                    val password = findViewById<EditText>(R.id.et_pwd).text.trim().toString()
                    //将账号，密码传入后台查询用户信息
                    val loginParams = LoginParams()
                    loginParams.setPwd(password)
                    loginParams.username = mobile
                    presenter.loginByMobile(loginParams)
                } else {
                    val email = findViewById<EditText>(R.id.et_email).text.trim().toString()
                    val code = findViewById<EditText>(R.id.et_code).text.trim().toString()
                    // Email mode builds LoginParams from the email and the code through its
                    // two-argument constructor.
                    val loginParams = LoginParams(email, code)
                    presenter.loginByEmail(loginParams)
                }
            }

            R.id.account_login_tv -> {
                findViewById<TextView>(R.id.account_login_tv).isSelected = true
                accountLoginMode = true
                findViewById<TextView>(R.id.email_login_tv).isSelected = false
                findViewById<ConstraintLayout>(R.id.account_input_lay).visibility = View.VISIBLE
                // INVISIBLE rather than GONE keeps the hidden group's space, so the layout does
                // not shift when switching tabs.
                findViewById<ConstraintLayout>(R.id.email_input_lay).visibility = View.INVISIBLE

                // The tab indicator slides back to offset 0 over 250 ms; the email tab moves it by
                // segment_item_width instead.
                ObjectAnimator.ofFloat(
                    findViewById<View>(R.id.switch_indicator),
                    "translationX",
                    0f
                )
                    .setDuration(250)
                    .start()
            }

            R.id.email_login_tv -> {
                findViewById<TextView>(R.id.email_login_tv).isSelected = true
                accountLoginMode = false
                findViewById<TextView>(R.id.account_login_tv).isSelected = false
                findViewById<ConstraintLayout>(R.id.email_input_lay).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.account_input_lay).visibility = View.INVISIBLE

                ObjectAnimator.ofFloat(
                    findViewById<View>(R.id.switch_indicator),
                    "translationX",
                    this@LoginActivity.resources.getDimension(R.dimen.segment_item_width)
                ).setDuration(250)
                    .start()

            }

            // WeChat login needs the privacy box checked; if it is not, PrivacyDetailDialog is
            // shown, and its callback checks the box and continues the login.
            R.id.wechat_login_iv -> if (!findViewById<CheckBox>(R.id.privacy_cb).isChecked) {
                PrivacyDetailDialog(this, Runnable {
                    findViewById<CheckBox>(R.id.privacy_cb).setChecked(
                        true
                    )
                    loginWithWechat()
                }).show()
            } else {
                loginWithWechat()
            }
        }
    }

    fun setCodeButtonText(ready: Boolean, text: String?) {
        // ready false marks the button selected while counting, and ready true clears that state.
        findViewById<AppCompatTextView>(R.id.phone_code_btn).text = text
        findViewById<AppCompatTextView>(R.id.phone_code_btn).isSelected = !ready
    }

    private fun hasEmailInput() = findViewById<EditText>(R.id.et_email).text.trim().isNotEmpty()

    /**
     * Back always leads home: it posts the home-tab event, then finishes directly when the
     * isFromMain extra is set or starts MainActivity first otherwise, and returns true so the
     * default back handling does not run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val isFromMain = intent.getBooleanExtra("isFromMain", false)
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(SwitchTabBean(TabIndex.HOME))
            if (isFromMain) {
                finish()
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun loginWithWechat() {
        // WeChat login requires the app to be installed; otherwise a message is shown and nothing
        // else happens.
        if (!WechatHelper.isInstalled(this@LoginActivity)) {
            AppFacade.showMessage(this@LoginActivity, "微信未安装，请先安装微信")
            return
        }
        // The callback stores the open id on this activity and on LoginHelper before checking for
        // failure, so a null authorization clears both; on success the open id and union id go to
        // presenter.getWechatUserInfo.
        WechatHelper.login(this@LoginActivity) { authResp ->
            wxOpenId = authResp?.openId
            LoginHelper.openId = wxOpenId
            if (authResp == null) {
                AppFacade.showMessage(this@LoginActivity, "授权失败")
            } else {
                presenter.getWechatUserInfo(authResp.openId, authResp.unionId)
            }
        }
    }
}
