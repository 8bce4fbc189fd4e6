/*
 * Shows a screen under a fully transparent, light-mode status bar whose back-to-login button only
 * finishes the activity, returning to whichever screen started it.
 */
package com.lk.produce.login.forgetPwd

import android.widget.Button
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.lk.produce.R
import app.common2.setSafeClickListener
import com.jaeger.library.StatusBarUtil

class ForgetPwdNextActivity : BaseMvpActivity<BasePresenter>() {
    override fun getLayoutId() = R.layout.activity_forget_pwd_next

    override fun initViews() {
        // Alpha 0 leaves the status bar fully transparent, and null means no view is shifted down
        // below it.
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun initData() {
        super.initData()
        findViewById<Button>(R.id.back_login_btn).setSafeClickListener {
            finish()
        }
    }
}
