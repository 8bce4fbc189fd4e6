/*
 * Runs an email registration screen: the user requests a verification code for an email address,
 * then submits the email and code once the privacy checkbox is ticked. A successful code request
 * sets codeSent and starts a 60-second CodeCountDownTimer that rewrites the code button each
 * second. codeSent blocks further sends until the timer's onFinish clears it and restores the
 * button. Both requests post JSON through OkGo, calling showLoading first and hideLoading in
 * onFinish. A successful registration shows a message and closes the screen after a short delay.
 */
package com.lk.produce.login.fakeRegister

import app.common.AgreementHelper
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import com.lk.produce.core.http.BaseResp
import com.lk.produce.core.http.BusCallback
import com.lk.produce.core.http.HttpConstants
import com.lk.produce.login.entity.FakeEmailRegisterParam
import com.lk.produce.login.entity.VerificationCodeParam
import app.common2.AppFacade
import app.common2.JsonUtils
import app.common2.LoadingDialog
import app.common2.ThreadUtils
import app.common2.Validator
import app.common2.setSafeClickListener
import app.common2.setThrottledClickListener
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.jaeger.library.StatusBarUtil

class FakeInvitationActivity : BaseMvpActivity<BasePresenter>() {
    private val countDownTimer = CodeCountDownTimer()
    /**
     * True from a successful code request until the countdown ends; while it is true, the send
     * button's validator rejects clicks.
     */
    private var codeSent: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_fake_invitation

    /**
     * Cancelling the timer first stops pending ticks from updating the code button after the
     * activity is gone.
     */
    override fun onDestroy() {
        countDownTimer.cancel()
        super.onDestroy()
    }

    override fun initViews() {
        loadingDialog = LoadingDialog(this).apply { setOutsideCancelable(false) }
        findViewById<Button>(R.id.back_login_btn).setSafeClickListener { onRegisterClick(it) }
        // The validator returns false silently while a code is outstanding, and with a centered
        // prompt for an email when the email field is blank after trimming.
        findViewById<AppCompatTextView>(R.id.phone_code_btn).setThrottledClickListener(
            object : Validator {
                override fun validate(): Boolean {
                    if (codeSent) return false
                    if (!hasEmailInput()) {
                        AppFacade.showCenteredMessage(this@FakeInvitationActivity, "请输入邮箱")
                        return false
                    }
                    return true
                }
            }
        ) { onSendCodeClick(it) }

        val tvPrivacyAgreement = findViewById<AppCompatTextView>(R.id.privacy_content_tv)
        val fullAgreementText = resources.getString(R.string.fake_privacy_agreement_desc)
        AgreementHelper.highlightAgreements(this, tvPrivacyAgreement, fullAgreementText)
        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null)
        StatusBarUtil.setLightMode(this)
    }

    fun onRegisterClick(view: View?) {
        val privacyCb = findViewById<CheckBox>(R.id.privacy_cb)
        // Registration is refused with a message until the privacy checkbox is ticked.
        if (!privacyCb.isChecked) {
            AppFacade.showCenteredMessage(this, getString(R.string.string_254))
            return
        }
        registerByEmail()
    }

    fun onSendCodeClick(view: View?) {
        val etEmail = findViewById<EditText>(R.id.et_email)
        // The text is trimmed, and a null text falls back to an empty string.
        val email = etEmail.text?.trim()?.toString() ?: ""
        val param = VerificationCodeParam(email, 2)
        requestVerificationCode(param)
    }

    private fun requestVerificationCode(param: VerificationCodeParam) {
        showLoading()
        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "verification/generateByEmail")
            .tag(this)
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {

                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }

                override fun onBusinessSuccess(
                    response: Response<BaseResp<Boolean>>,
                    isCache: Boolean
                ) {
                    super.onBusinessSuccess(response, isCache)
                    val data = response.body().data
                    // Only a true data value starts the cooldown; false or null leaves codeSent
                    // unset, so the user can request again.
                    if (data == true) {
                        codeSent = true
                        AppFacade.showCenteredMessage(this@FakeInvitationActivity, this@FakeInvitationActivity.getString(R.string.string_214))
                        countDownTimer.start()
                        val buttonString =
                            String.format(resources.getString(R.string.opt_count_down), 60)
                        setCodeButtonText(false, buttonString)
                    }
                }
            })
    }


    private fun registerByEmail() {
        showLoading()
        val etEmail = findViewById<EditText>(R.id.et_email)
        val etCode = findViewById<EditText>(R.id.et_code)
        val param = FakeEmailRegisterParam(
            etEmail.text.toString().trim(),
            etCode.text.toString().trim()
        )

        OkGo.post<BaseResp<Boolean>>(HttpConstants.BASE_URL + "user/registUserByEmail")
            .upJson(JsonUtils.toJson(param))
            .execute(object : BusCallback<BaseResp<Boolean>>() {
                override fun onFinish() {
                    super.onFinish()
                    hideLoading()
                }

                override fun onSuccess(response: Response<BaseResp<Boolean>>) {
                    super.onSuccess(response)
                    val data = response.body().data
                    // Only a true data value counts as success; the screen then closes 1200 ms
                    // later, after the message has been shown.
                    if (data == true) {
                        AppFacade.showMessageRes(
                            null,
                            R.string.string_255
                        )
                        ThreadUtils.postDelayed({ finish() }, 1200)
                    }
                }
            })
    }

    private fun setCodeButtonText(enabled: Boolean, text: String) {
        val phoneCodeBtn = findViewById<AppCompatTextView>(R.id.phone_code_btn)
        phoneCodeBtn.text = text
        // The button is marked selected while the countdown runs and unselected once it is enabled
        // again.
        phoneCodeBtn.isSelected = !enabled
    }

    private fun hasEmailInput(): Boolean {
        val etEmail = findViewById<EditText>(R.id.et_email)
        // Input made only of whitespace counts as empty.
        return etEmail.text.trim().isNotEmpty()
    }

    /**
     * Counts down 60000 ms in 1000 ms steps; as an inner class it can read codeSent and the
     * activity's views.
     */
    inner class CodeCountDownTimer : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            // Clearing the flag allows a new code request, and the button text goes back to its
            // idle label.
            codeSent = false
            this.cancel()
            setCodeButtonText(true, this@FakeInvitationActivity.resources.getString(R.string.string_021))
        }

        override fun onTick(millisUntilFinished: Long) {
            // Adding 1 rounds the remainder up: with 8400 ms left, 8400 / 1000 = 8, plus 1 gives
            // 9, which the padding below shows as 09.
            val secondsRemaining = millisUntilFinished / 1000 + 1
            var seconds = secondsRemaining.toString()
            // Pad single-digit seconds to two digits
            if (secondsRemaining < 10) {
                seconds = "0$secondsRemaining"
            }
            // The padded value is passed as a string here, while the first label was formatted
            // with the integer 60.
            val codeBtnText = String.format(resources.getString(R.string.opt_count_down), seconds)
            findViewById<AppCompatTextView>(R.id.phone_code_btn).text = codeBtnText
        }
    }
}
