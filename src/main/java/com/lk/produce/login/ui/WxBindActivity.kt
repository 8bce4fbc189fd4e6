/*
 * Lets a user who arrived with a WeChat openId bind it by logging in, either with username and
 * password or with email and a verification code, and then opens the main screen. initViews reads
 * openId from the intent, and initData wires the tab switch, the password toggle and the throttled
 * code button. onClick validates the active inputs and sends them, with openId, to
 * LoginPresenter.loginByOpenIdAndUsername. Results return through onSuccess: a LoginEntity goes to
 * onLoginSuccess, while the code-request ApiResponse starts a 60-second countdown. isAccountLogin
 * decides which inputs are read, and isCountingDown blocks new code requests until the timer ends.
 */
package com.lk.produce.login.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.greenrobot.eventbus.EventBus
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.MainActivity
import com.lk.produce.R
import com.lk.produce.core.umeng.push.PushHelper
import com.lk.produce.core.userInfo.LKConfig
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.event.SwitchTabBean
import com.lk.produce.event.TabIndex
import com.lk.produce.login.entity.LoginEntity
import com.lk.produce.login.entity.LoginParams
import com.lk.produce.login.entity.VerificationCodeParam
import mvp.ApiResponse
import com.lk.produce.AppConstants
import com.jaeger.library.StatusBarUtil
import app.common2.AppFacade
import app.common2.AppUtils
import app.common2.LoadingDialog
import app.common2.Validator
import app.common2.ViewBindings
import app.privacy2.PrivacyManager

/**
 * 微信登录绑定工号登录
 */
class WxBindActivity : BaseMvpActivity<LoginPresenter>(), View.OnClickListener {
    
    // 跟踪计时器状态
    private var isCountingDown: Boolean = false
    
    /**
     * A single timer instance serves every code request; onDestroy cancels it so no tick updates
     * the views of a destroyed screen.
     */
    private val countDownTimer = CodeCountDownTimer()

    /**
     * Filled from the "openId" intent extra in initViews and attached to every login request; it
     * stays null if the extra is missing.
     */
    @JvmField
    var openId: String? = null
    /**
     * True while the account tab is active; only the two tab handlers change it, and onClick reads
     * it to choose which fields to check and send.
     */
    private var isAccountLogin = true

    public override fun getLayoutId(): Int {
        return R.layout.lg_activity_wx_bind
    }

    override fun initData() {
        val loginButton = findViewById<Button>(R.id.bt_login)
        loginButton.setOnClickListener(this)

        val imgEye = findViewById<ImageView>(R.id.im_eye_close)
        imgEye.setOnClickListener(this)
        // The password field starts hidden on every new screen.
        AppConstants.ISOPEN = true

        val img = findViewById<View>(R.id.img_etPassword_clear)
        img.setOnClickListener(this)

        // 设置账号登录/验证码登录Tab点击事件
        val tvAccountLogin = findViewById<TextView>(R.id.account_login_tv)
        // The account tab starts selected, matching the initial isAccountLogin of true.
        tvAccountLogin.isSelected = true
        ViewBindings.setSafeClickListener(tvAccountLogin, this)

        val tvEmailLogin = findViewById<TextView>(R.id.email_login_tv)
        tvEmailLogin.isSelected = false
        ViewBindings.setSafeClickListener(tvEmailLogin, this)
        // While LKConfig.isHwAuditing() is true the screen switches to the email tab at once by
        // firing the click listener registered just above, the same path as a user tap.
        if (LKConfig.isHwAuditing()) {
            tvEmailLogin.performClick()
        }

        // 发送验证码按钮
        val codeBtn = findViewById<AppCompatTextView>(R.id.phone_code_btn)
        // sendVerificationCode runs only when validate returns true: an empty email shows a
        // message, and a running countdown blocks the request without any message.
        ViewBindings.setThrottledClickListener(codeBtn, object : Validator {
            override fun validate(): Boolean {
                if (!isEmailFilled) {
                    AppFacade.showCenteredMessage(
                        this@WxBindActivity,
                        getString(R.string.enter_email)
                    )
                    return false
                }
                return !isCountingDown
            }
        }) { sendVerificationCode() }
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bt_login -> {
                // Account mode needs non-empty username and password, checked untrimmed so spaces
                // pass; email mode trims the email and the code and checks them separately, both
                // failing with the same message.
                if (isAccountLogin) {
                    if ((TextUtils.isEmpty(
                            (findViewById<View?>(R.id.et_username) as EditText).text.toString()
                        )) || (TextUtils.isEmpty(
                            (findViewById<View?>(R.id.et_pwd) as EditText).text.toString()
                        ))
                    ) {
                        AppFacade.showCenteredMessage(
                            this@WxBindActivity,
                            getString(R.string.lg_account_or_pwd_is_empty)
                        )
                        return
                    }
                } else {
                    if (TextUtils.isEmpty(
                            (findViewById<View?>(R.id.et_email) as EditText).text.trim().toString())
                    ) {
                        AppFacade.showCenteredMessage(
                            this@WxBindActivity,
                            getString(R.string.lg_email_or_code_is_empty)
                        )
                        return
                    }
                    if (TextUtils.isEmpty(
                            (findViewById<View?>(R.id.et_code) as EditText).text.trim().toString())
                    ) {
                        AppFacade.showCenteredMessage(
                            this@WxBindActivity,
                            getString(R.string.lg_email_or_code_is_empty)
                        )
                        return
                    }
                }
                // Pressing login with valid input records privacy agreement and starts the SDK
                // services before any request is sent.
                PrivacyManager.setAgreedPrivacy(true)
                PrivacyManager.startSdkServices()
                // The keyboard is hidden for the username and password fields in both modes,
                // including email mode.
                AppUtils.setKeyboardVisible(
                    false, findViewById<View?>(R.id.et_username) as EditText,
                    findViewById<View?>(R.id.et_pwd) as EditText
                )
                // Account mode fills LoginParams through its setters, email mode through the
                // two-argument constructor; both add openId and call the same binding request.
                if (isAccountLogin) {
                    //账号登录
                    val userName =
                        (findViewById<View?>(R.id.et_username) as EditText).text.toString()
                    val userPwd =
                        (findViewById<View?>(R.id.et_pwd) as EditText).text.toString()
                    val loginParams = LoginParams()
                    loginParams.setPwd(userPwd)
                    loginParams.setUsername(userName)
                    loginParams.openId = openId
                    getPresenter().loginByOpenIdAndUsername(loginParams) //绑定微信
                } else { // 验证码登录
                    val email =
                        (findViewById<View?>(R.id.et_email) as EditText).text.trim().toString()

                    val code =
                        (findViewById<View?>(R.id.et_code) as EditText).text.trim().toString()
                    val loginParams = LoginParams(email, code)
                    loginParams.openId = openId
                    getPresenter().loginByOpenIdAndUsername(loginParams) //绑定微信 手机号
                }
            }

            // This handler only hides the keyboard; the username and password fields keep their
            // text.
            R.id.img_etPassword_clear -> {
                val username = findViewById<EditText>(R.id.et_username)
                val pwd = findViewById<EditText>(R.id.et_pwd)
                AppUtils.setKeyboardVisible(false, username, pwd)
            }

            // ISOPEN true means the password is currently hidden: this branch reveals it by
            // swapping icon, input type and transformation, keeps the cursor at the end, then
            // flips the flag; the else branch reverses each step.
            R.id.im_eye_close -> if (AppConstants.ISOPEN) {
                findViewById<ImageView?>(R.id.im_eye_close).setImageResource(R.mipmap.lg_login_pwd_icon_hl)
                (findViewById<View?>(R.id.et_pwd) as EditText).setInputType(
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                )
                (findViewById<View?>(R.id.et_pwd) as EditText).setTransformationMethod(
                    HideReturnsTransformationMethod.getInstance()
                )
                (findViewById<View?>(R.id.et_pwd) as EditText).setSelection(
                    (findViewById<View?>(R.id.et_pwd) as EditText).length()
                )
                AppConstants.ISOPEN = false
            } else {
                findViewById<ImageView?>(R.id.im_eye_close).setImageResource(R.mipmap.lg_login_pwd_icon_disable)
                (findViewById<View?>(R.id.et_pwd) as EditText).setInputType(
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                )
                (findViewById<View?>(R.id.et_pwd) as EditText).setTransformationMethod(
                    PasswordTransformationMethod.getInstance()
                )
                (findViewById<View?>(R.id.et_pwd) as EditText).setSelection(
                    (findViewById<View?>(R.id.et_pwd) as EditText).length()
                )
                AppConstants.ISOPEN = true
            }

            // Input layouts are switched with INVISIBLE rather than GONE, so both keep their
            // space; the indicator slides back to translationX 0 over 250 ms, while the email tab
            // moves it to lg_switch_translation_x.
            R.id.account_login_tv -> {
                // 显示账号登录，隐藏验证码登录
                findViewById<TextView>(R.id.account_login_tv).setSelected(true)
                isAccountLogin = true
                findViewById<TextView>(R.id.email_login_tv).isSelected = false
                findViewById<ConstraintLayout>(R.id.account_input_lay).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.email_input_lay).visibility = View.INVISIBLE

                // 添加滑动动画
                val animator = ObjectAnimator.ofFloat(
                    findViewById<View>(R.id.switch_indicator),
                    "translationX",
                    0f
                )
                animator.setDuration(250).start()
            }

            R.id.email_login_tv -> {
                // 显示验证码登录，隐藏账号登录
                findViewById<TextView>(R.id.email_login_tv).isSelected = true
                isAccountLogin = false
                findViewById<TextView>(R.id.account_login_tv).isSelected = false
                findViewById<ConstraintLayout>(R.id.email_input_lay).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.account_input_lay).visibility = View.INVISIBLE

                // 添加滑动动画
                val animator = ObjectAnimator.ofFloat(
                    findViewById<View>(R.id.switch_indicator),
                    "translationX",
                    resources.getDimension(R.dimen.lg_switch_translation_x)
                )
                animator.setDuration(250).start()
            }

            else -> {}
        }
    }

    /**
     * Runs 60000 ms in 1000 ms ticks and writes the seconds left, rounded up and padded to two
     * digits, onto the code button.
     */
    private inner class CodeCountDownTimer : CountDownTimer(
        60000L,
        1000L
    ) {
        /**
         * Clearing isCountingDown lets validate accept a new request, and the button gets its
         * default text back and is unselected.
         */
        override fun onFinish() {
            isCountingDown = false
            cancel()
            updateCodeButton(true, getString(R.string.lg_code_btn_txt))
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division plus one rounds up: 8500 ms gives 8 + 1 = 9, shown as "09"; 9999 ms
            // gives 10, shown as "10".
            val count = (millisUntilFinished / 1000 + 1).toString()
            val secondsText = if (count.toLong() < 10) "0$count" else count
            (findViewById<View?>(R.id.phone_code_btn) as AppCompatTextView).text =
                String.format(getString(R.string.opt_count_down), secondsText)
        }
    }

    /**
     * A LoginEntity comes from loginByOpenIdAndUsername and an ApiResponse typed
     * "login-code_success" from requestVerificationCode; any other value, such as a "wx_login"
     * response, is ignored.
     */
    override fun onSuccess(data: Any) {
        if (data is LoginEntity) {
            onLoginSuccess(data)
        } else if (data is ApiResponse<*> && data.type == "login-code_success") {
            // The flag is set before the timer starts, so a code-button click during the countdown
            // fails validate.
            isCountingDown = true
            AppFacade.showCenteredMessage(this@WxBindActivity, getString(R.string.lg_login_code_success))
            countDownTimer.start()
            // 更新按钮状态为不可点击
            val countdownText = String.format(
                resources.getString(R.string.opt_count_down),
                60
            )
            // The button shows 60 at once and is marked selected, since updateCodeButton passes
            // the negation of enabled to setSelected.
            updateCodeButton(false, countdownText)
        }
    }

    fun onLoginSuccess(loginEntity: LoginEntity?) {
        // The success toast appears before the null check, so a null entity still shows it but
        // then returns without storing the login or leaving the screen.
        AppFacade.showMessageRes(this@WxBindActivity, R.string.lg_login_success)
        //登录成功，保存用户信息并跳转到主界面
        LoginHelper.login(loginEntity ?: return)
        // After the login is stored, the push token is bound and a SwitchTabBean for HOME is
        // posted, so subscribers switch to the home tab.
        PushHelper.bindToken()

        val switchEvent = SwitchTabBean(TabIndex.HOME)
        EventBus.getDefault().post(switchEvent)

        val intent = Intent(this, MainActivity::class.java)
        // This screen's intent extras, including openId, are forwarded to MainActivity before this
        // screen finishes.
        val extras = getIntent().extras
        if (extras != null) {
            intent.putExtras(extras)
        }
        startActivity(intent)
        finish()
    }

    /**
     * 发送验证码
     */
    fun sendVerificationCode() {
        // The email is trimmed and a null text falls back to an empty string; validate has already
        // rejected an empty email through isEmailFilled.
        val email = (findViewById<View?>(R.id.et_email) as EditText).text?.trim()?.toString() ?: ""
        val param = VerificationCodeParam(email)
        getPresenter()?.requestVerificationCode(param)
    }

    /**
     * True when the email field has at least one character after trimming, so whitespace alone
     * counts as empty.
     */
    val isEmailFilled: Boolean
        /**
         * 检查邮箱输入框是否有内容
         */
        get() = (findViewById<View?>(R.id.et_email) as EditText).text.trim().length > 0

    /**
     * 更新验证码按钮状态
     */
    private fun updateCodeButton(enabled: Boolean, text: String) {
        (findViewById<View?>(R.id.phone_code_btn) as AppCompatTextView).setText(text)
        (findViewById<View?>(R.id.phone_code_btn) as AppCompatTextView).setSelected(!enabled)
    }

    override fun onDestroy() {
        // The timer is cancelled before the base teardown so no onTick or onFinish runs against a
        // destroyed activity.
        countDownTimer.cancel()
        super.onDestroy()
    }

    override fun initViews() {
        // openId stays null when the "openId" extra is absent; it is read here and added unchanged
        // to the login requests.
        openId = getIntent().getStringExtra("openId")
        loadingDialog = LoadingDialog(this)

        // The status bar is made translucent with alpha 0 over the content and set to light mode.
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }
}
