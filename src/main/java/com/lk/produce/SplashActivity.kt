/*
 * Launch screen that opens `MainActivity` without a transition animation and then closes itself.
 * It waits 500 ms if privacy terms were already agreed. Otherwise it shows the privacy dialog and
 * navigates 100 ms after that dialog is dismissed in any way. Pending navigation sits on a
 * main-looper handler that `onDestroy` clears, so a destroyed splash starts nothing.
 */
package com.lk.produce

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.example.mvpcore.BaseMvpActivity
import com.example.mvpcore.BasePresenter
import com.jaeger.library.StatusBarUtil
import app.privacy2.PrivacyDialog
import app.privacy2.PrivacyManager

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseMvpActivity<BasePresenter>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Explicit `Unit` keeps the lambda typed as `() -> Unit`; `overridePendingTransition(0, 0)`
     * removes the switch animation.
     */
    private val navigateAction = {
        // 启动主界面并关闭开屏
        startActivity(
            Intent(
                this@SplashActivity,
                MainActivity::class.java
            )
        )
        this@SplashActivity.overridePendingTransition(0, 0)
        finish()
        Unit
    }

    public override fun initViews() {
        StatusBarUtil.setTransparent(this)
        // 延迟跳转
        if (PrivacyManager.hasAgreedPrivacy()) {
            handler.postDelayed({ navigateAction() }, 500)
        } else {
            val privacyDialog = PrivacyDialog(this)

            // Fires on every dismissal, not only on agreement.
            privacyDialog.setOnDismissListener {
                handler.postDelayed({ navigateAction() }, 100)
            }

            privacyDialog.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }
}
